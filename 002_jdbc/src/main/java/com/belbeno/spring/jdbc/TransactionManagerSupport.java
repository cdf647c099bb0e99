/*
 * Base for classes that run their own transactions through a Spring PlatformTransactionManager
 * injected by setter. The classes still work when no manager is set: begin then returns null, and
 * commit and rollback do nothing. Subclasses hand the status from a begin call to one commit or
 * rollback. The self-typed parameter lets the setter return the concrete subclass.
 */
package com.belbeno.spring.jdbc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public abstract class TransactionManagerSupport<T extends TransactionManagerSupport<T>>
{
	/**
	 * Returns self() rather than this, so calls chain with the subclass type. For example, a Foo
	 * extends TransactionManagerSupport<Foo> gets a Foo back.
	 */
	@Autowired
	public T setTransactionManager(PlatformTransactionManager transactionManager)
	{
		m_transactionManager = transactionManager;
		return self();
	}
	
	protected abstract T self();
	
	protected TransactionStatus beginTransaction()
	{
		DefaultTransactionDefinition txDefinition = null;
		TransactionStatus status = null;
		if (m_transactionManager != null)
		{
			txDefinition = new DefaultTransactionDefinition();
			status = m_transactionManager.getTransaction(txDefinition);
		}
		return status;
	}
	
	/**
	 * propagationBehavior takes one of Spring's TransactionDefinition PROPAGATION_* constants,
	 * such as PROPAGATION_REQUIRES_NEW.
	 */
	protected TransactionStatus beginTransaction(int propagationBehavior)
	{
		DefaultTransactionDefinition txDefinition = null;
		TransactionStatus status = null;
		if (m_transactionManager != null)
		{
			txDefinition = new DefaultTransactionDefinition(propagationBehavior);
			status = m_transactionManager.getTransaction(txDefinition);
		}
		return status;
	}
	
	protected void commitTransaction(TransactionStatus status)
	{
		// A null status with no manager is the normal no-transaction case and passes silently. A
		// null status while a manager is set is only logged, never thrown.
		if ((m_transactionManager != null) && (status != null))
		{
			m_transactionManager.commit(status);
		}
		else if ((status == null) && (m_transactionManager != null))
		{
			LOGGER.warn("A null transaction status was detected for a transaction manager that is active.");
		}
	}
	
	protected void rollbackTransaction(TransactionStatus status)
	{
		if ((m_transactionManager != null) && (status != null))
		{
			m_transactionManager.rollback(status);
		}
		else if ((status == null) && (m_transactionManager != null))
		{
			LOGGER.warn("A null transaction status was detected for a transaction manager that is active.");
		}
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TransactionManagerSupport.class);
	
	private PlatformTransactionManager m_transactionManager;
}
