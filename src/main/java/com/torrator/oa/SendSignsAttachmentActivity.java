/*
 * Collects a written description and camera photos and posts them, with the position passed in, as
 * an attachment sign-in. mImageFiles keeps a "last_image" placeholder as its final item, drawn as
 * the add-photo tile. Tapping it starts the camera. onActivityResult shrinks the shot on a worker
 * thread, and mHandler then uploads the photo and inserts it ahead of the placeholder. A per-photo
 * upload-finished flag decides whether the photo can be deleted, whether the location picker
 * opens, and whether sendSigns proceeds. A long press turns on the delete mode kept in
 * isShowDeletedBt, and the back button leaves that mode before it closes the screen.
 */
package com.torrator.oa;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrator.oa.adapter.CommonAdapter;
import com.torrator.oa.adapter.ViewHolder;
import com.torrator.oa.base.BaseActivity;
import com.torrator.oa.domain.UserPositionDomain;
import com.torrator.oa.utils.CameraUtils;
import com.torrator.oa.utils.FileUtils;
import com.torrator.oa.utils.HttpUtils;
import com.torrator.oa.utils.ImageUtils;
import com.torrator.oa.utils.LogUtils;
import com.torrator.oa.utils.ToastUtils;
import com.torrator.oa.utils.ViewUtils;
import com.torrator.oa.widget.baidu.LocationActivity;
import com.torrator.oa.widget.imagesUpload.ImageFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送附件签到
 * 
 */
public class SendSignsAttachmentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Refresh modes for loadImages: FLAG_NOTHING only notifies the adapter, while the other two
	 * both set the adapter on the grid again.
	 */
	public static final int FLAG_NOTHING = 1; // 没有
	public static final int FLAG_ADD_PATH = 2; // 添加路径信息
	public static final int FLAG_NEW_LOAD = 3; // 重新加载
	private GridView mGvImages;
	private CommonAdapter mGvAdapter;
	private TextView mTvAddress;
	private EditText mEtDesc;
	/**
	 * Photos in the order they were taken, followed by the placeholder; the loops in this class
	 * stop at size() - 1 to skip it.
	 */
	private List<ImageFile> mImageFiles;
	/**
	 * Delete mode: while true, every photo tile shows its delete button.
	 */
	public boolean isShowDeletedBt = false;
	/**
	 * Path handed to the camera for the latest shot; the compression thread and mHandler both read
	 * it again after the camera returns.
	 */
	private String imageFilePath;

	private UserPositionDomain mUserPostion;

	/**
	 * Set on each submit tap that passes the interval check, including taps rejected for an empty
	 * description; onFail resets it to 0.
	 */
	private long startTimer = 0; // 定时器;
	private boolean isSubmiting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_signs_attachment);
		mContext = this;
		initViews();
	}

	@Override
	protected void initViews() {
		mGvImages = ViewUtils.f(this, R.id.gv_image);
		mTvAddress = ViewUtils.f(this, R.id.tv_address);
		mTvAddress.setOnClickListener(this);
		mEtDesc = ViewUtils.f(this, R.id.et_desc);
		ViewUtils.f(this, R.id.tv_submit).setOnClickListener(this);
		initData();
	}

	@Override
	protected void initData() {
		// Runs before any photo is added, so leftovers from an earlier session do not stay in the
		// image directory.
		deleteCacheImage();
		mUserPostion = (UserPositionDomain) getIntent().getSerializableExtra("current_position");
		// A missing address, or the literal text "null", shows the not-located message instead.
		if (!TextUtils.isEmpty(mUserPostion.getAddress()) && !"null".equals(mUserPostion.getAddress())) {
			mTvAddress.setText("地点：" + mUserPostion.getAddress());
		} else
			mTvAddress.setText("地点：当前位置信息未获取到");
		initGvAndAdapter();
	}

	/**
	 * 删除缓存图片
	 */
	private void deleteCacheImage() {
		File file = new File(Constant.IMAGES_DIRECTORY);
		if (file.exists()) {
			File[] files = file.listFiles();
			// The directory is emptied only when it lists more than one entry: one leftover file
			// is kept, while two or more are all deleted.
			if (files != null && files.length > 1)
				FileUtils.delAllFile(Constant.IMAGES_DIRECTORY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送数据
		case R.id.tv_submit:
			if (isSubmiting) {
				ToastUtils.show(mContext, getString(R.string.send_signing), Toast.LENGTH_SHORT);
			} else {
				// 限定5秒钟只能提交一次信息
				if (System.currentTimeMillis() - startTimer >= Constant.SEND_SIGNS_DURING) {
					// The timestamp is taken before the description check, so a second tap within
					// the interval after the empty-text toast does nothing.
					startTimer = System.currentTimeMillis();
					if (TextUtils.isEmpty(mEtDesc.getText())) {
						ToastUtils.show(mContext, getString(R.string.send_signs_description), Toast.LENGTH_SHORT);
					} else {
						isSubmiting = true;
						// A size above 1 means at least one photo besides the placeholder; the
						// grid is redrawn without delete buttons before the request goes out.
						if (mImageFiles.size() > 1)
							exitDeleteMode();
						sendSigns();
					}
				}
			}
			break;
		case R.id.tv_address: // 跳转地图添加地址
			if (!isSubmiting) {
				// The map picker opens only after every photo, placeholder excluded, has finished
				// uploading.
				for (int i = 0; i < mImageFiles.size() - 1; i++) {
					if (!mImageFiles.get(i).isUploadFinished()) {
						ToastUtils.show(mContext, getString(R.string.send_signs_msg_wait), Toast.LENGTH_SHORT);
						return;
					}
				}
				Intent intent = new Intent(mContext, LocationActivity.class);
				// Coordinates are passed only when both are nonzero; 0.0 on either axis sends
				// neither.
				if (0.0 != mUserPostion.getLatitude() && 0.0 != mUserPostion.getLongitude()) {
					intent.putExtra("latitude", mUserPostion.getLatitude());
					intent.putExtra("longitude", mUserPostion.getLongitude());
				}
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void back(View view) {
		if (!exitDeleteMode())
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constant.REQUEST_TAKE_PHOTO: // 调用相机

			// Any return from the camera leaves delete mode, including a cancelled shot.
			exitDeleteMode();
			if (resultCode == Activity.RESULT_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The shot is decoded with the 200x120 target given to
							// loadBitmapFromLocal and written back over the same file as PNG,
							// which ignores the quality value. Message 1000 then hands control to
							// mHandler.
							Bitmap bitmap = ImageUtils.loadBitmapFromLocal(imageFilePath, new Point(200, 120));
							FileOutputStream outputStream = new FileOutputStream(imageFilePath);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
							outputStream.close();
							mHandler.sendEmptyMessage(1000);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		default:
			exitDeleteMode();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves delete mode and consumes the key; otherwise the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitDeleteMode())
				return true;
			else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ToastUtils.dismiss();
	}

	/**
	 * 初始化GridView中的图片
	 */
	private void initGvAndAdapter() {
		mImageFiles = new ArrayList<ImageFile>();
		mImageFiles.add(new ImageFile("last_image"));
		mGvAdapter = new CommonAdapter<ImageFile>(mContext, mImageFiles, R.layout.layout_send_signs_attachment_item) {
			private Bitmap bitmap;
			private ObjectAnimator animator;

			@Override
			public void convert(ViewHolder helper, ImageFile imageFile) {
				// With only the placeholder left, delete mode switches itself off during binding.
				if (mDatas.size() == 1)
					isShowDeletedBt = false;

				if ("last_image".equals(imageFile.getPath())) {
					helper.setImageResource(R.id.iv_content, R.drawable.send_signs_add_photo);
					helper.getView(R.id.iv_delete).setVisibility(View.GONE);
				} else {
					// Each bind decodes the file again, sized to the tile's ImageView.
					bitmap = ImageUtils.loadBitmapFromLocal(imageFile.getPath(), ImageUtils.getImageViewPoint((ImageView) helper.getView(R.id.iv_content)));
					helper.setImageBitmap(R.id.iv_content, bitmap);
					if (isShowDeletedBt) {
						helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
						// 删除按钮
						helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only uploaded photos can be removed; the adapter is then set
								// again so every tile rebinds.
								if (imageFile.isUploadFinished()) {
									mImageFiles.remove(imageFile);
									loadImages(FLAG_NEW_LOAD);
								} else {
									ToastUtils.show(mContext, SendSignsAttachmentActivity.this.getString(R.string.send_signs_delete_fail), Toast.LENGTH_SHORT);
								}
							}
						});
					} else {
						helper.getView(R.id.iv_delete).setVisibility(View.GONE);
					}
					// The tv_flag marker shows once this photo's upload has finished.
					helper.getView(R.id.tv_flag).setVisibility(imageFile.isUploadFinished() ? View.VISIBLE : View.GONE);
				}
			}

		};
		mGvImages.setAdapter(mGvAdapter);
		mGvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last position, which is the placeholder, opens the camera, and not
				// while a submission is running.
				if (!isSubmiting && position == mImageFiles.size() - 1) {
					// The photo count excludes the placeholder, so once IMAGE_MAX_NUMBER photos
					// are present the camera is refused.
					if ((mImageFiles.size() - 1) >= Constant.IMAGE_MAX_NUMBER) {
						ToastUtils.show(mContext, "最多只能加载4张哦", Toast.LENGTH_SHORT);
					} else {
						// The file is named after the current time in milliseconds, giving each
						// capture its own path.
						imageFilePath = Constant.IMAGES_DIRECTORY + System.currentTimeMillis() + ".png";
						CameraUtils.startCamera(SendSignsAttachmentActivity.this, imageFilePath);
					}
				}
			}
		});
		mGvImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isSubmiting) {
					isShowDeletedBt = true;
					loadImages(FLAG_NEW_LOAD);
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	/**
	 * 退出删除模式
	 */
	private boolean exitDeleteMode() {
		// Returns true only when delete mode was on and has just been turned off; callers use this
		// to tell whether the back action was spent.
		if (isShowDeletedBt) {
			isShowDeletedBt = false;
			loadImages(FLAG_NEW_LOAD);
			return true;
		}
		return false;
	}

	/**
	 * 加载图片
	 * 
	 * @param flag
	 *            刷新方式：1：通知数据刷新 2、3：重新设置适配器，所有图片刷新
	 */
	private void loadImages(int flag) {
		switch (flag) {
		case FLAG_NOTHING:
			mGvAdapter.notifyDataSetChanged();
			break;
		case FLAG_ADD_PATH:
		case FLAG_NEW_LOAD:
			// Setting the same adapter again makes the grid drop its views and rebind every tile,
			// rather than only notifying it.
			mGvImages.setAdapter(mGvAdapter);
			break;
		default:
			break;
		}
	}

	public void uploadImages(ImageFile imageFile) {
		// Each photo gets its own AsyncTask; nothing is put into this map, so only the file goes
		// with the request.
		new AsyncTask<Integer, Integer, String>() {
			Map<String, String> map = new HashMap<String, String>();

			@Override
			protected String doInBackground(Integer... params) {
				String responseMsg = null;
				try {
					// Any exception leaves responseMsg null, which onPostExecute treats as a
					// failed upload.
					responseMsg = HttpUtils.postImg(Constant.URL4, map, imageFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseMsg;

			}

			// 直接把参数传到onPostExecute的result变量中
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or empty result means the upload threw or returned nothing, so the photo
				// is dropped, as it is when the reply cannot be read.
				if (TextUtils.isEmpty(result)) {
					ToastUtils.show(mContext, getString(R.string.send_signs_upload_fail), Toast.LENGTH_SHORT);
					imageFile.setIsUploadFinished(false);
					mImageFiles.remove(imageFile); // 从集合中移除
					loadImages(FLAG_NOTHING);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The server's photoUrl and photoName are stored here for sendSigns to
						// copy into photoEntity.
						imageFile.setIsUploadFinished(true);
						imageFile.setPhotoUrl(jsonObject.getString("photoUrl"));
						imageFile.setPhotoName(jsonObject.getString("photoName"));
						loadImages(FLAG_NOTHING);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.show(mContext, getString(R.string.send_signs_upload_fail), Toast.LENGTH_SHORT);
						mImageFiles.remove(imageFile);
						loadImages(FLAG_NOTHING);
					}
				}
			}
		}.execute();
	}

	/**
	 * 发送附件签到
	 */
	private void sendSigns() {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike the plain sign-in, id and name are put even when empty, isvert is "1", and the
		// description goes in workDescript.
		map.put("userId", mUserPostion.getId());
		map.put("userName", mUserPostion.getName());
		map.put("isvert", "1");
		map.put("jingdu", String.valueOf(mUserPostion.getLongitude()));
		map.put("weidu", String.valueOf(mUserPostion.getLatitude()));
		map.put("wroklogplace", mUserPostion.getAddress());
		map.put("workDescript", mEtDesc.getText().toString());
		if (mImageFiles.size() > 0) {
			JSONArray imageArray = new JSONArray();
			// The loop stops before the placeholder, so with two photos (size 3) it checks indices
			// 0 and 1. A photo still uploading aborts the submit and releases the lock, while
			// startTimer stays set.
			for (int i = 0; i < mImageFiles.size() - 1; i++) {
				if (!mImageFiles.get(i).isUploadFinished()) {
					isSubmiting = false;
					ToastUtils.show(mContext, getString(R.string.send_signs_uploading), Toast.LENGTH_SHORT);
					return;
				}
				try {
					JSONObject imageObject = new JSONObject();
					imageObject.put("photoUrl", mImageFiles.get(i).getPhotoUrl());
					imageObject.put("photoName", mImageFiles.get(i).getPhotoName());
					imageArray.put(imageObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent as JSON text, an array of objects that each hold photoUrl and photoName.
			map.put("photoEntity", imageArray.toString());
		} else {
			map.put("photoEntity", "[]");
		}
		HttpUtils.post(Constant.URL1, map, new HttpUtils.IResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The lock is released on any reply; on "y" the photo files are deleted from the
				// image directory.
				isSubmiting = false;
				try {
					String status = jsonObject.getString("status");
					if (!TextUtils.isEmpty(status) && "y".equals(status)) {
						ToastUtils.show(mContext, jsonObject.getString("info"), Toast.LENGTH_SHORT);
						FileUtils.delAllFile(Constant.IMAGES_DIRECTORY);// 删除照片
					} else if (!TextUtils.isEmpty(status) && "n".equals(status)) {
						ToastUtils.show(mContext, jsonObject.getString("info"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(JSONObject jsonObject, int type) {
				isSubmiting = false;
				// Clearing startTimer allows an immediate retry; the photo files are deleted here
				// on every failure.
				startTimer = 0;
				switch (type) {
				// 返回的json不为空，但转换报错
				case -2:
					LogUtils.i(TAG, "result转换为json异常");
					break;
				// 服务器响应，但没返回请求的数据
				case -1:
					LogUtils.i(TAG, "服务器返回result为空");
					break;
				default:
					break;
				}
				FileUtils.delAllFile(Constant.IMAGES_DIRECTORY);// 删除照片
				ToastUtils.show(mContext, getString(R.string.send_signs_fail), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update the
	 * grid.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 照片压缩完成，上传并加入列表
			case 1000:
				// imageFilePath still holds the path of the capture that was just compressed.
				File temp = new File(imageFilePath);
				ImageFile imageFile = new ImageFile(imageFilePath, temp.getName(), temp, "image", "application/octet-stream");
				// The insert goes ahead of the placeholder. For example, with one photo (size 2)
				// the new photo lands at 1 and the placeholder moves to 2.
				uploadImages(imageFile);
				mImageFiles.add(mImageFiles.size() - 1, imageFile);
				// FLAG_ADD_PATH sets the adapter again, so the new tile and the moved placeholder
				// are both drawn.
				loadImages(FLAG_ADD_PATH);
				break;
			default:
				break;
			}
		}
	};
}
