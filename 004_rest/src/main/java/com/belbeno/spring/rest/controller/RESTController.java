/*
 * Helpers for REST controllers. A null lookup result or a failed removal becomes a
 * ResourceNotFoundException naming the id, which the exception handler in this program answers
 * with 404. A successful removal yields an empty 204 response.
 */
package com.belbeno.spring.rest.controller;

import com.belbeno.model.identity.IIdentifier;

import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RestController;

@Controller
@RestController
public abstract class RESTController {
	protected <T> T resourceMustExist(Object id, T resource) {
		if(resource == null) {
			throw new ResourceNotFoundException("The resource with id " + id + " does not exist.");
		}
		return resource;
	}
	
	protected <K extends IIdentifier> ResponseEntity<Void> resourceMustBeRemoved(K id, boolean removed) {
		if(!removed) {
			throw new ResourceNotFoundException("The resource with id " + id + " does not exist.");
		}
		return ResponseEntity.noContent().build();
	}
}
