/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding one cyclic wheel of
 * place names, and reports the chosen entry's name and id to the listener given at construction.
 * The show methods start an asynchronous AddressPresenter request only while the wheel has no
 * adapter, and they show the dialog at once; the wheel fills in later, when the request's
 * onSuccess calls setData. The static getAllSupportLocation posts to QUrl.getcitylist and turns
 * the JSON reply into a three-level Location tree. Request failures surface as a custom toast in
 * the dialog, or as an onFailure call with a fixed message.
 */
package com.priverix.dream.ui.pca;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.solvidor.dream.R;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.pca.mywheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPCADialog extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	private final OnSelectPCADevideListener listener;
	private WheelView wv_address;
	/**
	 * A value of 2 makes getProvince use the supported-location request; any other value loads
	 * provinces through getProvinceData.
	 */
	int type;

	/**
	 * setContentView must run before init, because init looks up the buttons and the wheel inside
	 * that layout. The edited attributes are passed back through onWindowAttributesChanged so that
	 * the BOTTOM gravity takes effect.
	 */
	public GetPCADialog(Context context, int type, OnSelectPCADevideListener listener) {
		super(context, R.style.DataSheet);
		setContentView(R.layout.dialog_address_devide);
		this.listener = listener;
		mContext = context;
		this.type = type;
		init();
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		Window window = this.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setWindowAnimations(R.style.mDialogAnimation); // 设置窗口弹出动画
		wl.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(wl);
	}

	private void init() {
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);

		wv_address = (WheelView) findViewById(R.id.wv_address);
		// Cyclic lets the wheel wrap from its last entry back to its first.
		wv_address.setCyclic(true);
	}

	/**
	 * An empty list clears the adapter instead of installing an empty LocationAdapter. The next
	 * show call then sees null and fetches again, and the finish button reports an empty name and
	 * id.
	 */
	private void setData(List<Location> list) {
		if (list.size() == 0)
			wv_address.setAdapter(null);
		else
			wv_address.setAdapter(new LocationAdapter(list));
	}

	/**
	 * Once any list has loaded, later show calls reuse the wheel's current adapter without a new
	 * request.
	 */
	public void showProvince(String addr_id) {
		if (wv_address.getAdapter() == null)
			getProvince();
		super.show();
	}

	/**
	 * addr_id is the province id sent to the city request; it is ignored when the wheel already
	 * has a list.
	 */
	public void showCity(String addr_id) {
		if (wv_address.getAdapter() == null)
			getCity(addr_id);
		super.show();
	}

	public void showArea(String addr_id) {
		if (wv_address.getAdapter() == null)
			getArea(addr_id);
		super.show();
	}

	/**
	 * Both branches handle the reply the same way: setData on success, a toast of the returned
	 * info on failure, and nothing on complete.
	 */
	private void getProvince() {
		if (type == 2) {
			String params = "type=5";
			AddressPresenter.getAllSupportLocation(mContext, params, new AddressInterface.AddressRequest<Location>() {

				@Override
				public void onSuccess(int status, List<Location> list) {
					setData(list);
				}

				@Override
				public void onFailure(int code, String info) {
					Utils.showCustomToast(mContext, info);
				}

				@Override
				public void onComplete() {
				}
			});

		} else {
			AddressPresenter.getProvinceData(mContext, 1, new AddressInterface.AddressRequest<Location>() {

				@Override
				public void onSuccess(int status, List<Location> list) {
					setData(list);
				}

				@Override
				public void onFailure(int code, String info) {
					Utils.showCustomToast(mContext, info);
				}

				@Override
				public void onComplete() {
				}
			});
		}

	}

	private void getCity(String province_id) {
		AddressPresenter.getCityData(mContext, 2, province_id, new AddressInterface.AddressRequest<Location>() {

			@Override
			public void onSuccess(int status, List<Location> list) {
				setData(list);
			}

			@Override
			public void onFailure(int code, String info) {
				Utils.showCustomToast(mContext, info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * addr_id from showArea arrives here as the city whose areas are requested.
	 */
	private void getArea(String city_id) {
		AddressPresenter.getAreaData(mContext, 3, city_id, new AddressInterface.AddressRequest<Location>() {

			@Override
			public void onSuccess(int status, List<Location> list) {
				setData(list);
			}

			@Override
			public void onFailure(int code, String info) {
				Utils.showCustomToast(mContext, info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Close only dismisses. Finish reads the wheel's current index from the LocationAdapter; with
	 * no adapter, both values stay empty strings. When listener is null, finish neither reports
	 * nor dismisses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			this.dismiss();
			break;
		case R.id.btn_finish:
			if (listener != null) {
				String name = "";
				String addr_id = "";
				LocationAdapter addrAdapter = (LocationAdapter) wv_address.getAdapter();
				if (addrAdapter != null) {
					name = addrAdapter.getItem(wv_address.getCurrentItem());
					// For an index out of range, LocationAdapter returns a null name and an empty
					// id, and both are passed to the listener as they are.
					addr_id = addrAdapter.getItemID(wv_address.getCurrentItem());
				}
				listener.onSelectPCADevide(name, addr_id);
				if (this.isShowing())
					this.dismiss();
			}
			break;
		}
	}

	/**
	 * The isShowing guard lets callers dismiss without checking the dialog's state first.
	 */
	@Override
	public void dismiss() {
		if (this.isShowing())
			super.dismiss();
	}

	public interface OnSelectPCADevideListener {
		void onSelectPCADevide(String addressName, String addr_id);
	}

	/**
	 * The reply must have status 1 and a content array. Each province needs provinceID, province
	 * and citylist; each city needs cityID, city and arealist; each area needs areaID and area. A
	 * missing key throws JSONException, which is reported as onFailure.
	 */
	public static void getAllSupportLocation(Context context, String params, final AddressInterface.AddressRequest<Location> request) {
		QHttpClient.PostConnection(context, QUrl.getcitylist, params, new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {

						JSONArray provinceArray = jsonObject.getJSONArray("content");
						List<Location> list = new ArrayList<Location>();
						for (int i = 0; i < provinceArray.length(); i++) {
							// jsonObject is reused as the cursor at each nesting level; the status
							// check has already run, so the top-level object is no longer needed.
							jsonObject = provinceArray.getJSONObject(i);
							Location Pinfo = new Location();
							Pinfo.id = jsonObject.getString("provinceID");
							Pinfo.name = jsonObject.getString("province");
							Pinfo.list = new ArrayList<Location>();

							JSONArray cityArray = jsonObject.getJSONArray("citylist");
							for (int j = 0; j < cityArray.length(); j++) {
								jsonObject = cityArray.getJSONObject(j);
								Location Cinfo = new Location();
								Cinfo.id = jsonObject.getString("cityID");
								Cinfo.name = jsonObject.getString("city");
								Cinfo.list = new ArrayList<Location>();

								JSONArray areaArray = jsonObject.getJSONArray("arealist");
								for (int k = 0; k < areaArray.length(); k++) {
									jsonObject = areaArray.getJSONObject(k);
									Location Ainfo = new Location();
									Ainfo.id = jsonObject.getString("areaID");
									Ainfo.name = jsonObject.getString("area");
									Cinfo.list.add(Ainfo);
								}
								Pinfo.list.add(Cinfo);
							}
							list.add(Pinfo);
						}
						request.onSuccess(1, list);
						// The early return keeps onFailure below from also firing after a
						// successful parse.
						return;
					}
					// Reached when status is anything other than 1.
					request.onFailure(0, "网络异常，请稍候再试");

				} catch (JSONException e) {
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
