package com.nortator.a.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.nortator.a.glqj.R;

public class CommonVolleyErrorHelper {

	/**
	 * Determines whether the error is related to network
	 */
	public static boolean isNetworkProblem(Exception error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 */
	public static boolean isServerProblem(Exception error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * 解析数据错误
	 */
	public static boolean isParseProblem(Exception error) {
		return (error instanceof ParseError);
	}
	
	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 */
	public static String getExceptionInfo(Exception error, Context context) {
		// Logs the raw error before mapping it, so the detail survives even though the user only
		// sees a generic string; a null error throws here.
		Log.d("NortatorAudio", error.toString());
		// 超时请求
		if (error instanceof TimeoutError)
		{
			return context.getResources().getString(R.string.volley_error_timeout);
		} 
		else if(isServerProblem(error)){
			return context.getResources().getString(R.string.volley_error_server);
		}
		else if(isNetworkProblem(error)){
			return context.getResources().getString(R.string.volley_error_no_network);
		}
		else if(isParseProblem(error)){
			return context.getResources().getString(R.string.volley_error_format);
		}
		else{
			return context.getResources().getString(R.string.volley_error_other);
		}
	}
}
