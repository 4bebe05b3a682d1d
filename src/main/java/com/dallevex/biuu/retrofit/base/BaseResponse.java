/*
 * Gson fills the three fields. isRequestSuccess compares status with 200 only, so any other value,
 * even another 2xx, counts as failure.
 */
package com.dallevex.biuu.retrofit.base;

/**
 * The server's envelope {status, message, data}. Status 200 is success.
 */
public class BaseResponse<T> {
	private int status;
	private String message;
	private T data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public boolean isRequestSuccess() {
		return status == 200;
	}

	@Override
	public String toString() {
		return "BaseResponse{status=" + status + ", message=" + message + ", data=" + data + "}";
	}
}
