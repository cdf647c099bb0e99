/*
 * Builds a MockMvc on the Spring web application context before every test method, so subclasses
 * send requests through the fully configured dispatcher.
 */
package com.belbeno.spring.rest.test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Base of the tests that call the test REST API through MockMvc.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
public abstract class RESTTest {
    @Autowired
    private WebApplicationContext m_context;

    protected MockMvc m_mvc;

    @Before
    public void setUpMvc() {
        // dispatchOptions(true) lets OPTIONS requests reach controller handlers such as the
        // discovery methods, instead of the servlet's default OPTIONS answer.
        m_mvc = MockMvcBuilders.webAppContextSetup(m_context).dispatchOptions(true).build();
    }
}
