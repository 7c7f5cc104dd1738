/*
 * Collects the details needed to bind a bank card and starts the binding. Tapping the bank row
 * fetches the bank list (type=1 to QUrl.bank) into a grid overlay; picking a bank fills tv_bank,
 * bankcode and bank_id and hides the overlay. Province and city come from GetPCADialog, and the
 * city picker opens only after a province id exists. submit validates the fields in order, checks
 * real-name status through QUrl.personverify, then posts the binding request and, on SUCCESS,
 * hands the card data and the returned ticket to VerifyActivity.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.base.BaseDialog;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.priverix.dream.ui.pca.GetPCADialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_bank;
	private TextView tv_province;
	private TextView tv_city;

	private EditText et_card_num;
	private EditText et_phone;
	private EditText et_name;

	private FrameLayout layout_bank_info;

	private GridView gridview_bankinfo;

	private BankGridViewAdapter adapter;

	/**
	 * Stays empty until a province is picked. onClick checks it before opening the city picker,
	 * and submit compares it with province codes.
	 */
	private String province_id = new String();

	/**
	 * Kept so the city callback can set tv_province again next to the new city.
	 */
	private String pname = new String();

	private String cname = new String();
	/**
	 * Set only by a grid selection and sent as bank_code. submit checks tv_bank's text first, so
	 * an empty bank choice stops before this is used.
	 */
	private String bankcode;
	 String tv_card_name;

	private GetPCADialog pcaDialog;
	 /**
	  * Set from the chosen grid item and forwarded to VerifyActivity as an extra.
	  */
	 String bank_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		et_card_num = (EditText) findViewById(R.id.et_card_num);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_name = (EditText) findViewById(R.id.et_name);
		layout_bank_info = (FrameLayout) findViewById(R.id.layout_bank_info);
		gridview_bankinfo = (GridView) findViewById(R.id.gridview_bankinfo);
		findViewById(R.id.icon_close_black).setOnClickListener(this);
		// list is created here because getBankInfo clears it on every fetch. The adapter starts
		// with a null list until resetList supplies one.
		list = new ArrayList<BankGridViewInfo>();
		adapter = new BankGridViewAdapter(mContext, null);
		gridview_bankinfo.setAdapter(adapter);
		gridview_bankinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unlike the pull-to-refresh list, this grid has no header row, so position maps
				// straight to the adapter item.
				BankGridViewInfo info = adapter.getItem(position);
				bank_id = info.getBank_id();
				Utils.E("bank_id-----" + bank_id);
				tv_bank.setText(info.getBank_name());
				bankcode = info.getBankcode();
				layout_bank_info.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initEvent() {
		setTitle("绑定银行卡");
		findViewById(R.id.linear_choose_bank).setOnClickListener(this);
		findViewById(R.id.linear_choose_province).setOnClickListener(this);
		findViewById(R.id.linear_choose_city).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	/**
	 * One list is reused across fetches: it is cleared before each request, then filled and passed
	 * to adapter.resetList.
	 */
	ArrayList<BankGridViewInfo> list;

	private void getBankInfo() {
		// Every tap on the bank row fetches the whole list again, so it is emptied before the
		// request.
		list.clear();
		QHttpClient.PostConnection(mContext, QUrl.bank, "type=1",
				new QHttpClient.ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							// Android's getString turns a JSON null into the text "null". In that
							// case parsing is skipped and the overlay stays hidden.
							if (!"null".equals(jsonObject.getString("content"))) {
								JSONArray array = jsonObject.getJSONArray("content");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									BankGridViewInfo info = new BankGridViewInfo();
									info.setBank_id(obj.getString("id"));
									info.setBank_img_url(obj.getString("picurl"));
									info.setBank_name(obj.getString("name"));
									info.setBankcode(obj.getString("bankcode"));
									list.add(info);
								}
								adapter.resetList(list);
								// The overlay is shown only after the new list is in the adapter.
								// Selecting a bank or the close icon hides it again.
								layout_bank_info.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_choose_bank:
			getBankInfo();
			break;
		case R.id.linear_choose_province:
			getProvinceDialog();
			break;
		case R.id.linear_choose_city: {
			// The city picker needs a chosen province id. Without one, a dialog asks for the
			// province first.
			if (!province_id.equals("")) {
				getCityDialog();
			} else {
				Dialog dlg = BaseDialog.getDialog(mContext, "梦舍", "请您先选择所在省份", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dlg.show();
			}
		}
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.icon_close_black:
			layout_bank_info.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void getProvinceDialog() {
		pcaDialog = new GetPCADialog(mContext, 1,
				new GetPCADialog.OnSelectPCADevideListener() {

					@Override
					public void onSelectPCADevide(String name, String addr_id) {
						pname = name;
						// Picking a province clears the city, so a city chosen under a previous
						// province is not kept.
						cname = "";
						province_id = addr_id;
						tv_province.setText(pname);
						tv_city.setText(cname);
					}
				});
		pcaDialog.showProvince(province_id);
	}

	private void getCityDialog() {
		pcaDialog = new GetPCADialog(mContext, 1,
				new GetPCADialog.OnSelectPCADevideListener() {

					@Override
					public void onSelectPCADevide(String name, String addr_id) {
						cname = name;
						// The province text is set again from pname along with the new city.
						tv_province.setText(pname);
						tv_city.setText(cname);
					}
				});
		pcaDialog.showCity(province_id);
	}

	/**
	 * The checks run in a fixed order: bank, card number, empty phone, phone format, name,
	 * province, then city. The first failure shows its toast and returns, so only one message
	 * appears at a time.
	 */
	private void submit() {
		if (tv_bank.getText().toString().trim().equals("")) {
			showCustomToast("请选择您的银行卡");
			return;
		}
		final String card_num = et_card_num.getText().toString().trim();
		if (card_num.equals("") || !Utils.isBankAccountNumber(card_num)) {
			showCustomToast("请输入正确的银行卡卡号");
			return;
		}
		final String phone = et_phone.getText().toString().trim();
		if (phone.equals("")) {
			showCustomToast("请输入您在银行预留的手机号");
			return;
		}
		if (!Utils.isTelNumber(phone)) {
			showCustomToast("请输入合理的手机号");
			return;
		}
		final String name = et_name.getText().toString().trim();
		if (name.equals("")) {
			showCustomToast("请输入持卡人姓名");
			return;
		}
		final String province = tv_province.getText().toString().trim();
		if (province.equals("")) {
			showCustomToast("请选择您的办卡省份");
			return;
		}
		final String city = tv_city.getText().toString().trim();
		// these provinces have no city level to choose
		if (city.equals("") && !province_id.equals("710000") && !province_id.equals("810000")&& !province_id.equals("820000")) {
			showCustomToast("请选择您的办卡城市");
			return;
		}

		// The binding request is sent only when the session's getIs_sina() returns 1.
		if (mSession.getIs_sina() == 1) {
			QHttpClient.PostConnection(mContext, QUrl.personverify, "type=check", new QHttpClient.ConnectionHandler() {
				
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jsonObject = (JSONObject) object;
						// A status of 1 from personverify leads to the binding request; any other
						// status offers to open RealNameAuthActivity instead.
						if (jsonObject.getInt("status") == 1) {
							StringBuilder params = new StringBuilder();
							params.append("identity_id="+mSession.getbIdentity_id());
							params.append("&bank_code="+bankcode); 
							params.append("&bank_account_no="+card_num); 
							// Values are joined as key=value pairs separated by &; card_attribute
							// is always C.
							params.append("&card_attribute=C");
							params.append("&phone_no="+phone);
							params.append("&province="+province); 
							params.append("&city="+city); 
							// The loading dialog opened here is dismissed in both BindCard
							// callbacks.
							showLoadingDialog("请稍候...");
							CustomerPresenter.BindCard(mContext,
									QUrl.binding_bank_card, params
											.toString(),
									new CustomerPresenter.MemberRequest() {
										@Override
										public void onSuccess(int status, String statusMsg,
												String ticket,String url) {
											dismissLoadingDialog();
											// Only a statusMsg of exactly SUCCESS moves on; any
											// other value is shown to the user as it is.
											if (statusMsg.equals("SUCCESS")) {
												Intent intent = new Intent(mContext,VerifyActivity.class);
												intent.putExtra("bank_id", bank_id);
												intent.putExtra("phone_num", phone);
												intent.putExtra("card", card_num);
												intent.putExtra("name", name);
												intent.putExtra("ticket", ticket);
												startActivity(intent);
												// Finishing removes this form, so going back from
												// VerifyActivity skips it.
												finish();
											} else {
												showCustomToast(statusMsg);
											}
										}
										@Override
										public void onFailure(int rId) {
											dismissLoadingDialog();
											showCustomToast(rId);
										}
									});
						} else {
							DialogUtil.showChooseDialog(mContext,"您还没有实名认证，请前往实名认证", "取消", "确定",
									new DialogUtil.OnAlertListener() {
										@Override
										public void onAlert() {
											Intent intent = new Intent(mContext,RealNameAuthActivity.class);
											intent.putExtra("auth", "未认证");
											startActivity(intent);
										}
									});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is reported the same way as a network failure, with
						// the disconnect toast.
						onFailure();
					}

				}
				
				@Override
				public void onFailure() {
					showCustomToast(R.string.network_disconnect);
				}
			});
		}
	}
}
