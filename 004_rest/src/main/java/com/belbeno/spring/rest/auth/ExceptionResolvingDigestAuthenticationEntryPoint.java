/*
 * Sends an HTTP digest challenge and then renders the failure through a shared
 * HandlerExceptionResolver, so a client gets both the WWW-Authenticate header and the
 * application's usual error body. The constructor fixes the key that signs nonces and the realm
 * named in the challenge, and commence reads both back through the inherited getters.
 */
package com.belbeno.spring.rest.auth;

import com.belbeno.contracts.Contracts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.security.web.authentication.www.DigestAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.NonceExpiredException;
import org.springframework.util.DigestUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerExceptionResolver;

public class ExceptionResolvingDigestAuthenticationEntryPoint extends DigestAuthenticationEntryPoint {
	
	public ExceptionResolvingDigestAuthenticationEntryPoint(HandlerExceptionResolver handlerExceptionResolver) {
		m_handlerExceptionResolver = Contracts.nonNullValue(handlerExceptionResolver, "handler exception resolver");
		setKey("DIGEST_KEY_PLACEHOLDER");
		setRealmName("example-realm");
	}

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
		// Without credentials, send a digest challenge carrying a freshly signed nonce
		String authorization = request.getHeader("authorization");
		// A challenge header is added when the request carried no authorization header, or when
		// its nonce has expired.
		if(authorization == null || exception instanceof NonceExpiredException) {
			// Expiry is an absolute time in milliseconds; for example, a validity of 300 seconds
			// at a current time of 1000 ms gives an expiryTime of 301000.
			long expiryTime = System.currentTimeMillis() + (getNonceValiditySeconds() * 1000);
			// The MD5 hex signature, 32 characters long, ties the expiry time to the configured
			// key, so the expiry cannot be changed without also changing the signature.
			String signatureValue = DigestUtils.md5DigestAsHex((expiryTime + ":" + getKey()).getBytes());
			String nonceValue = expiryTime + ":" + signatureValue;
			// Before encoding, the nonce reads "expiry:signature", for example "301000:" followed
			// by the 32 hex characters, and the client receives its Base64 form.
			String nonceValueBase64 = new String(Base64.encode(nonceValue.getBytes()));

			String authenticateHeader = "Digest realm=\"" + getRealmName() + "\", qop=\"auth\", nonce=\"" + nonceValueBase64 + "\"";
			if (exception instanceof NonceExpiredException) {
				// In digest authentication, stale="true" tells the client its credentials were
				// accepted but the nonce expired, so it may retry with the new nonce without
				// asking the user again.
				authenticateHeader = authenticateHeader + ", stale=\"true\"";
			}
			response.addHeader("WWW-Authenticate", authenticateHeader);
		}
		// The challenge header is already on the response before the resolver writes the error
		// body.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		try {
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			m_handlerExceptionResolver.resolveException(request, response, null, exception);
		} finally {
			RequestContextHolder.setRequestAttributes(attributes);
		}
	}

	private HandlerExceptionResolver m_handlerExceptionResolver;
}
