/*
 * Fetches province, city and area lists from QUrl.getcitylist and hands them to an AddressRequest
 * as Location objects. Each of the three single-level methods posts a type plus a parent id, reads
 * the content array into id and name pairs, and calls onComplete before reporting.
 * getAllSupportLocation takes prebuilt params, builds a nested province, city and area tree, and
 * never calls onComplete. Success is reported with request code 1. Each failure gets code 0 and
 * the same fixed message, whether the connection failed, status was not 1 or the JSON was
 * malformed.
 */
package com.priverix.dream.ui.pca;

import android.content.Context;

import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QHttpClient.ConnectionHandler;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.ui.pca.AddressInterface.AddressRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPresenter {
	/**
	 * type is the only parameter sent; the result list is created for each call and filled only
	 * when status is 1.
	 */
	public static void getProvinceData(Context context, final int type ,final AddressRequest<Location> request) {
		final List<Location> list = new ArrayList<Location>();
		String params = "type=" + type;
		QHttpClient.PostConnection(context, QUrl.getcitylist, params, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					// onComplete runs before the reply is parsed. A status other than 1, or a JSON
					// error, is reported with the same network message as a connection failure.
					request.onComplete();
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONArray ja = jsonObject.getJSONArray("content");
						// A missing provinceID or province key in any entry throws, so the whole
						// list is dropped and onFailure runs instead of a partial onSuccess.
						for (int i = 0; i < ja.length(); ++i) {
							JSONObject data = ja.getJSONObject(i);
							Location info = new Location();
							info.id = data.getString("provinceID");
							info.name = data.getString("province");
							list.add(info);
						}
						// An empty content array still reports success, with an empty list.
						request.onSuccess(1, list);
					}else{
						request.onFailure(0, "网络异常，请稍候再试");
					}
				} catch (JSONException e) {
					request.onFailure(0, "网络异常，请稍候再试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				// onComplete comes before onFailure on this path too, so callers can end a loading
				// state in onComplete whether or not the connection succeeded.
				request.onComplete();
				request.onFailure(0, "网络异常，请稍候再试");
			}
		});
	}

	public static void getCityData(Context context, final int type,final String provinceId,final AddressRequest<Location> request) {
		final List<Location> list = new ArrayList<Location>();
		// Values are appended unencoded; for example, type 2 with provinceId 11 sends
		// type=2&provinceId=11.
		String params = "type=" + type +"&provinceId="+provinceId;
		QHttpClient.PostConnection(context, QUrl.getcitylist, params, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					request.onComplete();
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONArray ja = jsonObject.getJSONArray("content");
						for (int i = 0; i < ja.length(); ++i) {
							JSONObject data = ja.getJSONObject(i);
							Location info = new Location();
							// City entries are read from the cityID and city keys instead of the
							// province keys.
							info.id = data.getString("cityID");
							info.name = data.getString("city");
							list.add(info);
						}
						request.onSuccess(1, list);
					}else{
						request.onFailure(0, "网络异常，请稍候再试");
					}
				} catch (JSONException e) {
					request.onFailure(0, "网络异常，请稍候再试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				request.onComplete();
				request.onFailure(0, "网络异常，请稍候再试");
			}
		});
	}

	public static void getAreaData(Context context, final int type,final String cityId,final AddressRequest<Location> request) {
		final List<Location> list = new ArrayList<Location>();
		// Same flow as getCityData, but keyed by cityId and reading areaID and area from each
		// entry.
		String params = "type=" + type +"&cityId="+cityId;
		QHttpClient.PostConnection(context, QUrl.getcitylist, params, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					request.onComplete();
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONArray ja = jsonObject.getJSONArray("content");
						for (int i = 0; i < ja.length(); ++i) {
							JSONObject data = ja.getJSONObject(i);
							Location info = new Location();
							info.id = data.getString("areaID");
							info.name = data.getString("area");
							list.add(info);
						}
						request.onSuccess(1, list);
					}else{
						request.onFailure(0, "网络异常，请稍候再试");
					}
				} catch (JSONException e) {
					request.onFailure(0, "网络异常，请稍候再试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				request.onComplete();
				request.onFailure(0, "网络异常，请稍候再试");
			}
		});
	}

	/**
	 * params is sent unchanged, so the caller picks the type. The reply must nest citylist inside
	 * each province and arealist inside each city.
	 */
	public static void getAllSupportLocation(Context context, String params,final AddressRequest<Location> request) {
		QHttpClient.PostConnection(context, QUrl.getcitylist, params, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				// Unlike the single-level methods, this one never calls onComplete; callers hear
				// only onSuccess or onFailure.
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONArray provinceArray = jsonObject.getJSONArray("content");
						Location Pinfo, Cinfo, Ainfo;
						List<Location> list = new ArrayList<Location>();
						for (int i = 0; i < provinceArray.length(); ++i) {
							// jsonObject is reassigned at each nesting level. This works because
							// status has already been read and the outer object is not used again
							// after the loops.
							jsonObject = provinceArray.getJSONObject(i);
							Pinfo = new Location();
							Pinfo.id = jsonObject.getString("provinceID");
							Pinfo.name = jsonObject.getString("province");
							// Province and city nodes get fresh child lists; area nodes are leaves
							// and get no list assigned here.
							Pinfo.list = new ArrayList<Location>();
							JSONArray cityArray = jsonObject.getJSONArray("citylist");
							for (int j = 0; j < cityArray.length(); ++j) {
								jsonObject = cityArray.getJSONObject(j);
								Cinfo = new Location();
								Cinfo.id = jsonObject.getString("cityID");
								Cinfo.name = jsonObject.getString("city");
								Cinfo.list = new ArrayList<Location>();
								JSONArray areaArray = jsonObject.getJSONArray("arealist");
								for (int k = 0; k < areaArray.length(); ++k) {
									jsonObject = areaArray.getJSONObject(k);
									Ainfo = new Location();
									Ainfo.id = jsonObject.getString("areaID");
									Ainfo.name = jsonObject.getString("area");
									Cinfo.list.add(Ainfo);
								}
								Pinfo.list.add(Cinfo);
							}
							list.add(Pinfo);
						}
						// The list holds only provinces; cities and areas are reached through each
						// node's list.
						request.onSuccess(1, list);
					}else{
						request.onFailure(0, "网络异常，请稍候再试");
					}
				} catch (JSONException e) {
					// A malformed entry at any depth discards the whole tree.
					request.onFailure(0, "网络异常，请稍候再试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				request.onFailure(0, "网络异常，请稍候再试");
			}
		});
	}
	
}
