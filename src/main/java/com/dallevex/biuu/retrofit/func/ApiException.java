/*
 * Unchecked exception that carries the server status code along with the message of a failed
 * response.
 */
package com.dallevex.biuu.retrofit.func;

public class ApiException extends RuntimeException {

	private int status;

	public ApiException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
