package com.belbeno.spring.jdbc.query.parameters;

import com.google.common.base.Joiner;
import com.google.common.collect.Multimap;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.model.identity.typesafe.TypeSafeID;
import com.belbeno.model.identity.typesafe.TypeSafeIntegerID;
import com.belbeno.model.identity.typesafe.TypeSafeLongID;
import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

import static com.belbeno.contracts.Contracts.nonNullValue;

public class Parameters extends MapSqlParameterSource {
	static final String PAGINATION_LIMIT = "limit";
	static final String PAGINATION_OFFSET = "offset";

	private static final Parameters EMPTY_PARAMETERS = params();

	public static Parameters params(){
		return new Parameters();
	}
	public static Parameters params(Map<String, Object> parameters){
		Parameters newParameters = new Parameters();
		newParameters.addValues(parameters);
		return newParameters;
	}
	public static Parameters params(final Parameters parameters) {
		Parameters newParameters = new Parameters();
		newParameters.addValues(parameters.getValues());
		return newParameters;
	}
	public static Parameters noParams(){
		return EMPTY_PARAMETERS;
	}

	public <T extends TypeSafeID<?>> Parameters set(final String name, final T id) {
		super.addValue(nonNullValue(name, "name"), id == null ? null : id.getID());
		return this;
	}

	public Parameters set(final String name, final TypeSafeLongID id) {
		super.addValue(nonNullValue(name, "name"), id == null ? null : id.getID(), Types.BIGINT);
		return this;
	}
	public Parameters set(final String name, final TypeSafeIntegerID id) {
		super.addValue(nonNullValue(name, "name"), id == null ? null : id.getID(), Types.INTEGER);
		return this;
	}

	public Parameters set(final String name, final TypeSafeStringID id) {
		super.addValue(nonNullValue(name, "name"), id == null ? null : removeNullBytes(id.getID()), Types.VARCHAR);
		return this;
	}

	public Parameters set(final String name, final String value) {
		super.addValue(nonNullValue(name, "name"), removeNullBytes(value), Types.VARCHAR);
		return this;
	}

	public Parameters set(final String name, final Object value) {
		super.addValue(nonNullValue(name, "name"), value);
		return this;
	}

	public Parameters set(final String name, final Object value, final int sqlType) {
		super.addValue(nonNullValue(name, "name"), value, sqlType);
		return this;
	}

	public Parameters setCollection(final String name, final Collection<?> values) {
		super.addValue(nonNullValue(name, "name"), nonNullValue(values, "values"));
		return this;
	}

	/**
	 * Registers the values as a Postgres array literal, e.g. {@code {1,2,3}}.
	 */
	public Parameters setArray(final String name, final Collection<?> ids){
		super.addValue(nonNullValue(name, "name"), "{" + Joiner.on(",").join(nonNullValue(ids, "identifiers")) + "}");
		return this;
	}

	/**
	 * Registers the identifier of the given identifiable. Type safe identifiers are
	 * delegated to the {@link TypeSafeID} method, anything else is registered as a
	 * plain value.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Parameters set(final String name, final IIdentifiable<?> identifiable) {
		final IIdentifier identifier = nonNullValue(identifiable, "identifiable").getID();
		if (identifier instanceof TypeSafeID) {
			set(nonNullValue(name, "name"), (TypeSafeID) identifier);
		} else {
			set(nonNullValue(name, "name"), identifier);
		}
		return this;
	}

	/**
	 * Registers a {@link LocalDate} as {@link Types#DATE}.
	 */
	public Parameters set(final String name, final LocalDate date) {
		set(name, date, Types.DATE);
		return this;
	}

	/**
	 * Convenience helper for Postgres intervals
	 */
	public Parameters set(final String name, final Duration duration) {
		set(name, nonNullValue(duration, "duration").getSeconds() + " seconds", Types.VARCHAR);
		return this;
	}

	/**
	 * Convenience method for Locale objects. Defaults to the lower case language tag.
	 */
	public Parameters set(final String name, final Locale locale) {
		set(name, nonNullValue(locale, "locale").toLanguageTag().toLowerCase());
		return this;
	}

	/**
	 * This will decorate the limit/offset parameters for the provided pageable.
	 *
	 * @param pageable the pageable
	 * @return self (fluent)
	 */
	public Parameters set(final Pageable pageable) {
		set(PAGINATION_LIMIT, nonNullValue(pageable, "pageable").getPageSize());
		set(PAGINATION_OFFSET, pageable.getOffset());
		return this;
	}

	public static <K, T> Parameters[] batchByKey(
			final List<Map.Entry<K, T>> objects,
			final IQueryKeyedInsertParameterFactory<K, T> parameterFactory) {

		nonNullValue(parameterFactory, "parameter factory");
		final Parameters[] batchParameters = new Parameters[nonNullValue(objects, "objects").size()];
		int i = 0;
		for (final Map.Entry<K, T> object : objects) {
			batchParameters[i++] = parameterFactory.newParameters(object.getKey(), object.getValue());
		}
		return batchParameters;
	}

	public static <K, T> Parameters[] batchByKey(
			final Multimap<K, T> objects,
			final IQueryKeyedInsertParameterFactory<K, T> parameterFactory) {

		nonNullValue(parameterFactory, "parameter factory");
		final Parameters[] batchParameters = new Parameters[nonNullValue(objects, "objects").size()];
		int i = 0;
		for (final Map.Entry<K, T> object : objects.entries()) {
			batchParameters[i++] = parameterFactory.newParameters(object.getKey(), object.getValue());
		}
		return batchParameters;
	}

	public static <K, T> Parameters[] batchByKey(
			final Map<K, T> objects,
			final IQueryKeyedInsertParameterFactory<K, T> parameterFactory) {

		nonNullValue(parameterFactory, "parameter factory");
		final Parameters[] batchParameters = new Parameters[nonNullValue(objects, "objects").size()];
		int i = 0;
		for (final Map.Entry<K, T> object : objects.entrySet()) {
			batchParameters[i++] = parameterFactory.newParameters(object.getKey(), object.getValue());
		}
		return batchParameters;
	}

	@Override
	public String toString() {
		return getValues().toString();
	}

	protected Parameters() {
	}

	/**
	 * Strips null bytes out of the string when present.
	 */
	static String removeNullBytes(final String input) {
		if (input != null && input.contains("\u0000")) {
			final StringBuilder ret = new StringBuilder();
			for (char ch : input.toCharArray()) {
				if (ch != 0) {
					ret.append(ch);
				}
			}
			return ret.toString();
		} else {
			return input;
		}
	}
}
