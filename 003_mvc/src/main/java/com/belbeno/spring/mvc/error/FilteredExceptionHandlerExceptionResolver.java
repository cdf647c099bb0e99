/*
 * Spring MVC exception resolver that finds an @ExceptionHandler method for a failed handler
 * method, first on the controller's own class and then on @ControllerAdvice beans whose path
 * patterns, taken from ExceptionResolverFilter or the constructor defaults, match the request. The
 * constructor builds the argument resolvers, and afterPropertiesSet must run after
 * setApplicationContext to collect advice and build the return value handlers before any exception
 * is resolved. Resolution invokes the chosen method, retries with any exception that method throws
 * while tracking visited methods, and turns the result into a ModelAndView, or null when nothing
 * applies.
 */
package com.belbeno.spring.mvc.error;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Collections;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.ControllerAdviceBean;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.annotation.ExceptionHandlerMethodResolver;
import org.springframework.web.method.annotation.MapMethodProcessor;
import org.springframework.web.method.annotation.ModelAttributeMethodProcessor;
import org.springframework.web.method.annotation.ModelMethodProcessor;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolverComposite;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.handler.AbstractHandlerMethodExceptionResolver;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.annotation.HttpEntityMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.ModelAndViewMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.ServletRequestMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.ServletResponseMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.ViewMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.ViewNameMethodReturnValueHandler;

public class FilteredExceptionHandlerExceptionResolver extends AbstractHandlerMethodExceptionResolver implements ApplicationContextAware, InitializingBean
{
   /**
    * Only the argument resolvers are complete after construction; the return value handlers stay
    * empty until afterPropertiesSet, because the body processors among them need the response body
    * advice collected there.
    */
   public FilteredExceptionHandlerExceptionResolver(List<HandlerMethodArgumentResolver> customArgumentResolvers,
                                                    List<HandlerMethodReturnValueHandler> customReturnValueHandlers,
                                                    List<HttpMessageConverter<?>> messageConverters,
                                                    String... defaultExceptionResolverPatterns)
   {
      // One step above Ordered.LOWEST_PRECEDENCE, so in an ordered resolver chain this runs just
      // ahead of resolvers left at the lowest precedence.
      setOrder(Ordered.LOWEST_PRECEDENCE - 1);
      m_messageConverters = Contracts.nonNullValue(messageConverters, "message converters");
      // Defaults come before custom resolvers, and the composite uses the first resolver that
      // supports a parameter, so custom ones only see parameters the two servlet resolvers reject.
      m_argumentResolvers = new HandlerMethodArgumentResolverComposite().
            addResolvers(Collections.listOfAll(getDefaultArgumentResolvers(), customArgumentResolvers));
      // The handlers are added in afterPropertiesSet, once the response body advice is collected.
      m_returnValueHandlers = new HandlerMethodReturnValueHandlerComposite();
      m_customReturnValueHandlers = customReturnValueHandlers;
      m_defaultExceptionResolverPatterns = defaultExceptionResolverPatterns;
      // Maps a controller class to its ExceptionHandlerMethodResolver and is filled lazily during
      // resolution; it is a concurrent map because exceptions are resolved on request threads in
      // parallel.
      m_exceptionHandlerCache = new ConcurrentHashMap<>(64);
      // Filled once by afterPropertiesSet in sorted advice order and only read afterwards.
      m_exceptionHandlerAdviceCache = new ArrayList<>();
      m_responseBodyAdvice = new ArrayList<>();
      m_contentNegotiationManager = new ContentNegotiationManager();
   }

   @Override
   public void setApplicationContext(ApplicationContext applicationContext)
   {
      m_applicationContext = applicationContext;
   }

   /**
    * Needs the application context, which Spring injects through setApplicationContext before
    * calling this. Advice beans are sorted by their order so that, in getExceptionHandlerMethod,
    * the first applicable advice with a matching handler wins.
    */
   @Override
   public void afterPropertiesSet()
   {
      List<ControllerAdviceBean> adviceBeans = ControllerAdviceBean.findAnnotatedBeans(m_applicationContext);
      OrderComparator.sort(adviceBeans);
      for (ControllerAdviceBean adviceBean : adviceBeans)
      {
         // A class without ExceptionResolverFilter, whether declared directly or inherited, falls
         // back to the patterns given to the constructor.
         ExceptionResolverFilter filter = AnnotationUtils.getAnnotation(adviceBean.getBeanType(), ExceptionResolverFilter.class);
         ExceptionHandlerMethodResolver handlerResolver = new ExceptionHandlerMethodResolver(adviceBean.getBeanType());
         // Advice without @ExceptionHandler methods is not cached for exception handling, but it
         // may still be registered below as response body advice.
         if (handlerResolver.hasExceptionMappings())
         {
            m_exceptionHandlerAdviceCache.add(new ExceptionHandlerAdvice(adviceBean, handlerResolver,
                                                                         filter == null ? m_defaultExceptionResolverPatterns : filter.value()));
            LOGGER.info("Detected @ExceptionHandler methods in " + adviceBean);
         }

         if (ResponseBodyAdvice.class.isAssignableFrom(adviceBean.getBeanType()))
         {
            // This list is passed to the body processors built in getDefaultReturnValueHandlers,
            // which apply the advice when writing handler return values.
            m_responseBodyAdvice.add(adviceBean);
            LOGGER.info("Detected ResponseBodyAdvice implementation in " + adviceBean);
         }
      }
      // The order of the handlers matters: the first one supporting the return type wins. Custom
      // handlers therefore follow the defaults' catch-all and are reached only for types it rejects.
      m_returnValueHandlers.addHandlers(Collections.listOfAll(getDefaultReturnValueHandlers(), m_customReturnValueHandlers));
   }

   @Override
   protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request,
                                                          HttpServletResponse response,
                                                          HandlerMethod handlerMethod,
                                                          Exception exception)
   {
      return doResolveHandlerMethodExceptionInternal(request, response, handlerMethod, exception, new HashSet<>());
   }

   @Override
   protected void logException(Exception ex, HttpServletRequest request)
   {
      // Replaces the base class logging with a debug-level entry that carries the stack trace.
      LOGGER.debug(buildLogMessage(ex, request), ex);
   }

   /**
    * Besides these, the only argument source is the exception itself, which invokeAndHandle
    * supplies as a provided argument matched by type.
    */
   protected List<HandlerMethodArgumentResolver> getDefaultArgumentResolvers()
   {
      // Type-based argument resolution
      return Collections.listOf(new ServletRequestMethodArgumentResolver(), new ServletResponseMethodArgumentResolver());
   }

   protected List<HandlerMethodReturnValueHandler> getDefaultReturnValueHandlers()
   {
      return Collections.listOf(
            // Single-purpose return value types
            new ModelAndViewMethodReturnValueHandler(),
            new ModelMethodProcessor(),
            new ViewMethodReturnValueHandler(),
            new HttpEntityMethodProcessor(m_messageConverters, m_contentNegotiationManager, m_responseBodyAdvice),
            // Annotation-based return value types
            new ModelAttributeMethodProcessor(false),
            new RequestResponseBodyMethodProcessor(m_messageConverters,
                                                   m_contentNegotiationManager,
                                                   m_responseBodyAdvice),
            // Multi-purpose return value types
            new ViewNameMethodReturnValueHandler(),
            new MapMethodProcessor(),
            // Catch-all
            new ModelAttributeMethodProcessor(true));
   }

   /**
    * Recurses with any exception the handler throws, still against the original controller and
    * sharing the visited set. Example: controller C throws X, and advice method h handles X but
    * throws Y; if Y also resolves to h, the second visit returns null instead of looping.
    */
   protected ModelAndView doResolveHandlerMethodExceptionInternal(HttpServletRequest request,
                                                                  HttpServletResponse response,
                                                                  HandlerMethod handlerMethod,
                                                                  Exception exception,
                                                                  Set<ServletInvocableHandlerMethod> previousExceptionHandlerMethods)
   {
      // Check inside the original exception throwing controller first.
      ServletInvocableHandlerMethod exceptionHandlerMethod = getExceptionHandlerMethod(request, handlerMethod, exception);

      // If an exception handler method comes up a second time, break the loop and leave the exception
      // to the other resolvers.
      if (exceptionHandlerMethod == null)
         return null;
      // Each lookup builds a new wrapper, so this check relies on HandlerMethod equality, which
      // compares bean and method.
      if (previousExceptionHandlerMethods.contains(exceptionHandlerMethod))
         return null;
      previousExceptionHandlerMethods.add(exceptionHandlerMethod);

      // Be careful not to modify the original set of argument resolvers.
      exceptionHandlerMethod.setHandlerMethodArgumentResolvers(m_argumentResolvers);
      exceptionHandlerMethod.setHandlerMethodReturnValueHandlers(m_returnValueHandlers);

      ServletWebRequest webRequest = new ServletWebRequest(request, response);
      ModelAndViewContainer mavContainer = new ModelAndViewContainer();
      try
      {
         // The exception is the provided argument, and a handler parameter whose type it matches
         // receives it.
         exceptionHandlerMethod.invokeAndHandle(webRequest, mavContainer, exception);
      }
      catch (Exception handlerException)
      {
         // Exception handling methods can throw exceptions too. Process them as though they originated from the original handler method.
         return doResolveHandlerMethodExceptionInternal(request, response, handlerMethod, handlerException, previousExceptionHandlerMethods);
      }
      // Set only after a handler completes, so the attribute names the handler that actually
      // produced the response.
      request.setAttribute(EXCEPTION_HANDLER_ATTRIBUTE, exceptionHandlerMethod);

      // At this point we need to interpret mavContainer as we would have had we returned it from a controller method.
      if (mavContainer.isRequestHandled())
      {
         // The handler wrote the response itself, for example through @ResponseBody; an empty
         // ModelAndView tells the dispatcher that the exception is resolved and that nothing is to
         // be rendered.
         return new ModelAndView();
      }
      else
      {
         ModelAndView mav = new ModelAndView().addAllObjects(mavContainer.getModel());
         mav.setViewName(mavContainer.getViewName());
         // A view name is a reference; otherwise the container holds a View object, which replaces
         // the null name set just above.
         if (!mavContainer.isViewReference())
            mav.setView((View)mavContainer.getView());
         return mav;
      }
   }

   protected ServletInvocableHandlerMethod getExceptionHandlerMethod(HttpServletRequest request, HandlerMethod handlerMethod, Exception exception)
   {
      // With no handler method the type is null, the controller step is skipped, and only advice
      // is consulted.
      Class<?> handlerType = handlerMethod != null ? handlerMethod.getBeanType() : null;

      if (handlerMethod != null)
      {
         // Controller level exception handler check
         ExceptionHandlerMethodResolver resolver = m_exceptionHandlerCache.get(handlerType);
         // Built on first use for each controller class and reused for later exceptions from the
         // same class.
         if (resolver == null)
         {
            resolver = new ExceptionHandlerMethodResolver(handlerType);
            m_exceptionHandlerCache.put(handlerType, resolver);
         }
         Method method = resolver.resolveMethod(exception);
         if (method != null)
         {
            // The target is the controller bean that threw, so its handler runs on the same
            // instance.
            return new ServletInvocableHandlerMethod(handlerMethod.getBean(), method);
         }
      }

      // Controller advice and request path filter check.
      for (ExceptionHandlerAdvice handlerAdvice : m_exceptionHandlerAdviceCache)
      {
         // A non-null matching condition means the request path matched at least one of the
         // advice's patterns.
         if (handlerAdvice.m_adviceBean.isApplicableToBeanType(handlerType) &&
             handlerAdvice.m_requestCondition.getMatchingCondition(request) != null)
         {
            ExceptionHandlerMethodResolver resolver = handlerAdvice.m_methodResolver;
            Method method = resolver.resolveMethod(exception);
            // resolveBean supplies the advice instance, looking it up in the context when the
            // advice was registered by bean name.
            if (method != null)
               return new ServletInvocableHandlerMethod(handlerAdvice.m_adviceBean.resolveBean(), method);
         }
      }

      return null;
   }

   /**
    * Pairs an advice bean with its handler resolver and a path condition built once from its
    * patterns.
    */
   private static class ExceptionHandlerAdvice
   {
      public ExceptionHandlerAdvice(ControllerAdviceBean adviceBean,
                                    ExceptionHandlerMethodResolver methodResolver,
                                    String... patterns)
      {
         m_adviceBean = adviceBean;
         m_methodResolver = methodResolver;
         m_requestCondition = new PatternsRequestCondition(patterns);
      }

      private ControllerAdviceBean m_adviceBean;
      private ExceptionHandlerMethodResolver m_methodResolver;
      private RequestCondition<?> m_requestCondition;
   }

   /**
    * Request attribute key holding the ServletInvocableHandlerMethod that handled the exception;
    * the class-name prefix keeps it apart from other attributes.
    */
   public static final String EXCEPTION_HANDLER_ATTRIBUTE = FilteredExceptionHandlerExceptionResolver.class.getName() + ".EXCEPTION_HANDLER_METHOD";

   private static final Logger LOGGER = LoggerFactory.getLogger(FilteredExceptionHandlerExceptionResolver.class);
   private final HandlerMethodArgumentResolverComposite m_argumentResolvers;
   private final HandlerMethodReturnValueHandlerComposite m_returnValueHandlers;
   private final List<HandlerMethodReturnValueHandler> m_customReturnValueHandlers;
   private final List<HttpMessageConverter<?>> m_messageConverters;
   private final ContentNegotiationManager m_contentNegotiationManager;
   private final List<Object> m_responseBodyAdvice;
   private final Map<Class<?>, ExceptionHandlerMethodResolver> m_exceptionHandlerCache;
   private final List<ExceptionHandlerAdvice> m_exceptionHandlerAdviceCache;
   private final String[] m_defaultExceptionResolverPatterns;
   private ApplicationContext m_applicationContext;
}
