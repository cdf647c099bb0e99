/*
 * Replacement for com.belbeno.model.identity.json of the maker's general library, which cannot be
 * had.
 */
package com.belbeno.model.identity.json;

import com.belbeno.model.identity.typesafe.TypeSafeID;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes every type-safe identifier as its raw value, so a TypeSafeLongID of 42 becomes 42.
 */
public class JacksonIdentityModelModule extends SimpleModule
{
	@SuppressWarnings({"unchecked", "rawtypes"})
	public JacksonIdentityModelModule()
	{
		super("identity-model-module");
		addSerializer(new StdSerializer<TypeSafeID>(TypeSafeID.class)
		{
			@Override
			public void serialize(TypeSafeID value, JsonGenerator generator, SerializerProvider provider) throws IOException
			{
				provider.defaultSerializeValue(value.getID(), generator);
			}
		});
	}
}
