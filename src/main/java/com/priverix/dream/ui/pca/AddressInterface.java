/*
 * Callback contract for address lookups: a result list or an error message with a request code,
 * plus a completion call.
 */
package com.priverix.dream.ui.pca;

import java.util.List;

public class AddressInterface {
	public interface AddressRequest<T> {
		
		public void onSuccess(int requestCode, List<T> list);
		
		public void onFailure(int requestCode, String msg);
		
		public void onComplete();
	}
	
}
