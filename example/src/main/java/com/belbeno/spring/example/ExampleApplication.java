/*
 * Builds a Spring web context from ExampleConfiguration and gives it to a DispatcherServlet mapped
 * to every path. It then serves that servlet from an embedded Jetty server, and the main thread
 * blocks until the server stops.
 */
package com.belbeno.spring.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts the example API in Jetty, on the port of the setting example.port (a system property, or
 * the environment variable EXAMPLE_PORT), 8080 by default.
 */
public final class ExampleApplication {
    public static void main(String[] args) throws Exception {
        // The system property wins, and the environment variable is only its default; with neither
        // set, port stays null.
        String port = System.getProperty("example.port", System.getenv("EXAMPLE_PORT"));

        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // The context is only registered here; DispatcherServlet refreshes it when the servlet is
        // initialised.
        context.register(ExampleConfiguration.class);
        DispatcherServlet dispatcher = new DispatcherServlet(context);
        // OPTIONS requests reach the discoverable endpoints, and unknown addresses the error handler.
        dispatcher.setDispatchOptionsRequest(true);
        dispatcher.setThrowExceptionIfNoHandlerFound(true);

        ServletContextHandler servletContext = new ServletContextHandler();
        servletContext.addServlet(new ServletHolder(dispatcher), "/*");
        // A port setting that is not a whole number makes Integer.parseInt throw
        // NumberFormatException before Jetty starts.
        Server server = new Server(port == null ? 8080 : Integer.parseInt(port));
        server.setHandler(servletContext);
        server.start();
        // join keeps main alive for as long as the server runs.
        server.join();
    }

    private ExampleApplication() {
    }
}
