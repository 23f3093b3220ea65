/*
 * Runs a single audio or video call screen: onCreate sets up the wake lock, audio routing, the
 * peer's name and avatar and the P2PClient, and then prepareChat sends the call request or starts
 * the answering side. Signalling travels as byte messages built by SendRequest and sent through
 * PushSDK, while P2PClient reports progress back through the ITransfer callbacks in this class.
 * Local camera frames go from CameraView.onPreviewFrame into the VideoEncodeThread queue and then
 * to P2PClient.VideoEncoderBuffer, and remote video is drawn onto the DisplayView surface handed
 * to P2PClient. A one-second ClockTask fills timeView through the handler, and whether timeView is
 * still empty decides which end message is sent and which chat log entry is saved. endCall,
 * guarded by endCount, pauses the ring, logs the call and finishes the activity.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.keyguard.KeyguardWrapper;
import cn.com.quarelor.ldbook.listener.MediaListener;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.VideoChatModel;
import cn.com.quarelor.ldbook.p2p.ITransfer;
import cn.com.quarelor.ldbook.p2p.P2PClient;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Queue;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import com.activeandroid.query.Select;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callbacks that change views go through runOnUiThread or handler.post; new view changes inside
 * ITransfer or MediaListener callbacks should follow the same pattern.
 */
@SuppressLint("NewApi")
public class VideoChatActivity extends BaseActivity implements View.OnClickListener,
		ITransfer, Handler.Callback, MediaListener {
	private DisplayView disPlaySurfaceView;
	private CameraView cameraView;
	private TextView titleView;
	private TextView nameView;
	private ImageView imgView;
	private TextView timeView;
	private SurfaceHolder mSurfaceHolder;
	private Handler handler;
	/**
	 * Set to true in prepareChat before the address check; onDestroy stops audio and video and
	 * destroys p2pClient only when it is true.
	 */
	private boolean isConnect;
	private TextView rotateTV;
	private TextView micTV;
	private TextView handsFreeTV;
	/**
	 * Sensor orientation in degrees, saved by determineDisplayOrientation and passed with every
	 * frame to VideoEncoderBuffer.
	 */
	private int cameraOrientation;
	private P2PClient p2pClient;
	private VideoChatModel notifModel;
	private PowerManager powerManager;
	private KeyguardWrapper keyguardManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * 1002 is the path that reads "notif_data" and shows the accept and refuse bar; any other
	 * value places the call by sending RequestAV to the peer.
	 */
	private int callType;
	/**
	 * Set by initVoice; pauseRecording and continueRecording are called only after it becomes
	 * true.
	 */
	private boolean voiceInitFlag;
	private Timer timer;
	int min;

	Camera.Parameters cameraParameters = null;
	int defaultCameraId = -1;
	int cameraSelection = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private Camera cameraDevice;
	private boolean isPreviewOn = false;
	/**
	 * previewWidth and previewHeight are the source size given to h264Init, and the render size
	 * for non-PC peers; screenWidth and screenHeight hold the real camera preview size chosen in
	 * handleSurfaceChanged.
	 */
	private int previewWidth = 288;
	private int screenWidth = 352;
	private int previewHeight = 288;
	private int screenHeight = 288;
	/**
	 * Size of the remote picture: 320x240 for a peer cached as a PC terminal, otherwise the
	 * 288x288 preview size.
	 */
	private int renderWidth;
	private int renderHeight;
	public static final int RESOLUTION_HIGH = 1300;
	public static final int RESOLUTION_MEDIUM = 500;
	public static final int RESOLUTION_LOW = 180;
	/**
	 * Gates frame queueing in onPreviewFrame, the camera switch button and the tap that toggles
	 * the bottom bar; set by setReadyVideo and cleared in onDestroy.
	 */
	private boolean readyForVideo;
	/**
	 * Becomes 1 after the first endCall or insertLogMsg, so endCall never logs or finishes twice.
	 */
	private int endCount = 0;
	RelativeLayout topLayout = null;
	RelativeLayout previewLayout = null;
	RelativeLayout buttomBar = null;
	RelativeLayout customBar = null;
	RelativeLayout otherView = null;

	private VideoEncodeThread encodeThread;
	/**
	 * When false, onPause ends the call; it starts true on the 1002 path and false when placing a
	 * call, and the end buttons, refusal, failures and the back dialog set it to true.
	 */
	private boolean isFinalizing = true;
	protected int FRAME_SIZE = 160;
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");
	private static final String TIMER_FORMAT = "%s:%s:%s";
	/**
	 * Byte length of one preview frame; onPreviewFrame drops frames of any other length.
	 */
	private int expectedFrameSize = 0;

	/**
	 * NV21 is requested as the preview format, and its bits per pixel size each frame.
	 */
	private int PIXEL_FORMAT = ImageFormat.NV21;
	private PixelFormat pixelFormat = new PixelFormat();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyguardManager = KeyguardWrapper.getKeyguardManager(this);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen-bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when the call
		// screen opens.
		mWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE,
				"com.csipsimple.onIncomingCall");
		// Without reference counting, the single release in onDestroy frees the lock however many
		// times it was acquired.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.video_chat);

		// Views must be bound here before the 1002 branch below hides buttomBar.
		initView();
		AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		handler = new Handler(this);
		// Registers this activity as the media callback; onDestroy resets it to null.
		AutostartServer.mediaCallback = this;
		p2pClient = new P2PClient(this);

		callType = getIntent().getIntExtra("call_type", 0);
		MediaPlayService.getInstance().playMedia();

		if (1002 == callType) {
			notifModel = (VideoChatModel) getIntent().getSerializableExtra(
					"notif_data");
			buttomBar.setVisibility(View.INVISIBLE);
		} else {
			isFinalizing = false;
			notifModel = (VideoChatModel) getIntent().getSerializableExtra(
					"media_data");
		}
		// Ends the call after 60 seconds unless openTimer, rejectChat or onDestroy removes this
		// callback first.
		handler.postDelayed(callTimeOut, 60000L);
		Method.TerminalType type = OnlineCache.getInstance().getCache(
				String.valueOf(notifModel.getRequestID()));

		if (type == Method.TerminalType.TerminalType_PC) {
			renderWidth = 320;
			renderHeight = 240;
		} else {
			renderWidth = previewWidth;
			renderHeight = previewHeight;
		}
		// Looks up the peer among the current account's contacts; when none is found, a generic
		// name and icon are shown.
		PersonPojo person = new Select().from(PersonPojo.class)
				.where("pid=? and vid=?", notifModel.getRequestID(),
						MyApp.getInstance().getAccount().getVid())
				.executeSingle();

		if (notifModel.getMediaFlag() == VideoChatModel.Media.VIDEO) {
			if (1002 == callType) {
				titleView.setText(getString(R.string.request_video_call));
			} else {
				titleView.setText(getString(R.string.calling));
			}
		} else {
			findViewById(R.id.rotate_camera).setVisibility(View.INVISIBLE);
			if (1002 == callType) {
				titleView.setText(getString(R.string.request_audio_call));
			} else {
				titleView.setText(getString(R.string.calling));
			}
		}

		if (person != null) {
			nameView.setText(person.getName());
			AvatarUtil.displayAvatar(person.getIcon(), imgView);
		} else {
			nameView.setText(getString(R.string.unknown_personll));
			imgView.setImageResource(R.drawable.people_icon);
		}

		// Fills pixelFormat so handleSurfaceChanged can read bitsPerPixel, which is 12 for NV21.
		PixelFormat.getPixelFormatInfo(PIXEL_FORMAT, pixelFormat);
		// The encoder is set up with the source and render sizes before prepareChat starts the
		// connection.
		p2pClient.h264Init(previewWidth, previewHeight, renderWidth,
				renderHeight);
		prepareChat();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The keyguard is lifted while the call screen is visible and restored in onStop.
		keyguardManager.unlock();
	}

	@Override
	protected void onStop() {
		super.onStop();
		keyguardManager.lock();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.title);
		nameView = (TextView) findViewById(R.id.name);
		imgView = (ImageView) findViewById(R.id.img);
		previewLayout = (RelativeLayout) findViewById(R.id.main);
		otherView = (RelativeLayout) findViewById(R.id.image);
		findViewById(R.id.end).setOnClickListener(this);
		rotateTV = (TextView) findViewById(R.id.rotate_camera);
		rotateTV.setOnClickListener(this);
		micTV = (TextView) findViewById(R.id.close_mic);
		micTV.setOnClickListener(this);
		handsFreeTV = (TextView) findViewById(R.id.handsFree);
		handsFreeTV.setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.time);
		buttomBar = (RelativeLayout) findViewById(R.id.action_bar);
		customBar = (RelativeLayout) findViewById(R.id.custom_bar);
		// Registered once here and unregistered in onDestroy, so initView must run only once per
		// activity.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, ifilter);
		// Before video starts, taps on the preview area do nothing.
		previewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readyForVideo) {
					hideAndShow();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 开始语音聊天
	private void prepareChat() {
		// The in-call flag stays true until onDestroy clears it.
		MyApp.getInstance().setP2pIngFlag(true);
		isConnect = true;
		String ipAddress = MyApp.getInstance().getP2PAddress();
		// A missing address, or one with no colon, ends the screen at once with a toast.
		if (TextUtils.isEmpty(ipAddress) || !ipAddress.contains(":")) {
			Toast.makeText(this, getString(R.string.zbzcsplt),
					Toast.LENGTH_SHORT).show();
			finish();
			// Marked as finalizing so the following onPause does not run endCall or send an end
			// message.
			isFinalizing = true;
			return;
		}
		// Last stored SDP text, empty if none; onDestroy clears it back to "".
		String sdb = MyApp.getInstance().getLastSdb();
		if (sdb == null) {
			sdb = "";
		}
		// The answering side initialises with mode 1 and waits for button1; the calling side first
		// pushes RequestAV and then initialises with mode 0.
		if (1002 == callType) {
			p2pClient.init(ipAddress, 1, sdb);
		} else {
			// 通知对方
			byte[] p2pBytes;
			// The RequestAV flag is 0 for video and 1 for audio, the same mapping used by
			// sendChannelID and acceptMedia.
			if (notifModel.getMediaFlag() == VideoChatModel.Media.VIDEO) {
				p2pBytes = SendRequest.RequestAV(
						MyApp.getInstance().getAccount().getUserid(),
						notifModel.getRequestID(), 0);
			} else {
				p2pBytes = SendRequest.RequestAV(
						MyApp.getInstance().getAccount().getUserid(),
						notifModel.getRequestID(), 1);
			}
			PushSDK.getInstance().sendData(getApplication(), p2pBytes);

			p2pClient.init(ipAddress, 0, sdb);
		}
	}

	public void endChat() {
		p2pClient.Destroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(headsetPlugReceiver);
		MyApp.getInstance().setLastSdb("");
		// Released only if still held, which guards the release when the lock is not held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// Only the calling side removes callTimeOut here.
		if (1002 != callType) {
			handler.removeCallbacks(callTimeOut);
		}
		AutostartServer.mediaCallback = null;
		if (null != timer) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Cleared before the camera and encoder are torn down, so any late preview frames are no
		// longer queued.
		readyForVideo = false;
		// The encode thread calls p2pClient, so it is closed before p2pClient is destroyed and set
		// to null.
		if (null != encodeThread) {
			encodeThread.close();
			encodeThread.interrupt();
		}
		if (isConnect) {
			p2pClient.stopVideo();
			p2pClient.stopAudio();
			endChat();
			p2pClient = null;
		}
		MyApp.getInstance().setP2pIngFlag(false);
		// The preview is stopped before the camera is released, and only if a camera view was ever
		// built.
		if (cameraView != null && cameraDevice != null) {
			cameraView.stopPreview();
			cameraDevice.release();
			cameraDevice = null;
		}
		AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// Restores speakerphone and normal mode, whatever the hands-free button last set.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen without finalizing ends the call, and sends end code "1" to the peer
		// only if the timer has started.
		if (!isFinalizing) {
			endCall();
			if (!TextUtils.isEmpty(timeView.getText())) {
				byte[] p2pBytes = SendRequest
						.RefuseVideo(MyApp.getInstance().getAccount()
								.getUserid(), notifModel.getRequestID(), "1");
				PushSDK.getInstance().sendData(getApplication(), p2pBytes);
			}
		}
	}

	// The angle the screen has rotated away from its native orientation
	public int getRotationAngle(Activity activity) {
		// Maps the display rotation constant to degrees; any other value leaves 0.
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

	/**
	 * Returns the rotation to give setDisplayOrientation. For a front camera with sensor
	 * orientation 270 and display rotation 0: (270+0)%360=270, then (360-270)%360=90. For a back
	 * camera with orientation 90 at rotation 90: (90-90+360)%360=0. On API level FROYO or older it
	 * returns 0 and leaves cameraOrientation unchanged.
	 */
	@SuppressLint("NewApi")
	public int determineDisplayOrientation(Activity activity,
			int defaultCameraId) {

		int displayOrientation = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(defaultCameraId, cameraInfo);

			int degrees = getRotationAngle(activity);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (cameraInfo.orientation + degrees) % 360;
				// The front camera image is mirrored, so the sum is inverted.
				displayOrientation = (360 - displayOrientation) % 360;
			} else {
				displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
			}
			// Saved for the encoder, which needs the sensor orientation and not the display
			// orientation.
			cameraOrientation = cameraInfo.orientation;
		}

		return displayOrientation;
	}

	/**
	 * The first call builds the remote video surface inside otherView. Later calls, made when
	 * switching cameras, instead stop the preview, remove the local view, release the camera and
	 * close the encode thread. Either way a camera matching cameraSelection is then opened and a
	 * new local view is placed. If opening fails, the activity finishes.
	 */
	public void setCamera() {
		if (topLayout != null && topLayout.getChildCount() > 0) {
			cameraView.stopPreview();
			previewLayout.removeView(cameraView);
			try {
				cameraDevice.release();
			} catch (Exception e) {
			}
			cameraDevice = null;
			if (null != encodeThread) {
				encodeThread.close();
				encodeThread.interrupt();
			}
		} else {
			topLayout = new RelativeLayout(this);
			disPlaySurfaceView = new DisplayView(this);
			// Both operands are ints, so the scale is truncated. For example, 1080/320 gives 3, so
			// the remote view is 240*3=720 px tall.
			float scale = MyApplication.getDispalyMetrics().widthPixels
					/ renderWidth;
			RelativeLayout.LayoutParams dispalyLayoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (renderHeight * scale));
			// -1 is RelativeLayout.TRUE and makes the rule active.
			dispalyLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			topLayout.addView(disPlaySurfaceView, dispalyLayoutParam);
			mSurfaceHolder = disPlaySurfaceView.getHolder();
			mSurfaceHolder.addCallback(disPlaySurfaceView);

			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			otherView.addView(topLayout, layoutParam);
		}
		try {
			if (Build.VERSION.SDK_INT > 8) {
				int numberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// If several cameras share the wanted facing, the last one wins. If none matches,
				// defaultCameraId keeps its previous value, and at -1 the default camera is
				// opened.
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == cameraSelection) {
						defaultCameraId = i;
					}
				}
			}
			if (defaultCameraId >= 0) {
				cameraDevice = Camera.open(defaultCameraId);
			} else {
				cameraDevice = Camera.open();
			}
			// The CameraView constructor reads cameraParameters, attaches the preview callback and
			// starts a new encode thread, so it must run before handleSurfaceChanged uses
			// cameraParameters.
			cameraView = new CameraView(this);
		} catch (Exception ex) {
			finish();
			isFinalizing = true;
			return;
		}
		handleSurfaceChanged();
		// The local preview is 100x135 dp, pinned 150 dp above the bottom and 5 dp from the right;
		// CameraView.onMeasure forces the same size.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				DisplayUtil.convertDIP2PX(100),
				DisplayUtil.convertDIP2PX(135));
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		layoutParam.bottomMargin = DisplayUtil.convertDIP2PX(150);
		layoutParam.rightMargin = DisplayUtil.convertDIP2PX(5);
		previewLayout.addView(cameraView, layoutParam);
		// Media overlay Z-order keeps the local preview drawn above the remote SurfaceView.
		cameraView.setZOrderMediaOverlay(true);
	}

	private void handleSurfaceChanged() {
		// Picks the preview size: any supported size with height 288 keeps the default 352x288;
		// otherwise 480x320 if some size is 480 wide, else 640x480.
		List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
		boolean flag288 = false;
		boolean flag480 = false;
		for (Camera.Size size : sizes) {
			if (size.height == 288) {
				flag288 = true;
				continue;
			}
			if (size.width == 480) {
				flag480 = true;
				continue;
			}
		}
		if (!flag288) {
			if (flag480) {
				screenWidth = 480;
				screenHeight = 320;
			} else {
				screenWidth = 640;
				screenHeight = 480;
			}
		}
		// For example, 352*288*12/8 = 152064 bytes per NV21 frame, and 640*480*12/8 = 460800
		// bytes.
		int bufSize = screenWidth * screenHeight * pixelFormat.bitsPerPixel / 8;
		expectedFrameSize = bufSize;
		cameraParameters.setPreviewSize(screenWidth, screenHeight);
		cameraParameters.setPreviewFormat(PIXEL_FORMAT);

		// Ranges are in fps times 1000. Starting from the first entry, a range replaces the pick
		// only if it spans 10 fps and is strictly narrower on both ends. With [7500,30000],
		// [15000,15000] and [8000,24000], the second fails the lower bound check and the third
		// wins.
		List<int[]> fpsList = cameraParameters.getSupportedPreviewFpsRange();
		int[] closestRange = fpsList.get(0);
		for (int[] range : fpsList) {
			if (range[0] < 10000 && range[1] > 10000) {
				if (range[0] > closestRange[0]
						&& range[1] < closestRange[1]) {
					closestRange = range;
				}
			}
		}
		cameraParameters.setPreviewFpsRange(closestRange[0], closestRange[1]);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			cameraDevice.setDisplayOrientation(determineDisplayOrientation(this,
					defaultCameraId));
			List<String> focusModes = cameraParameters.getSupportedFocusModes();
			if ((focusModes != null)
					&& focusModes
							.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				cameraParameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		} else {
			cameraDevice.setDisplayOrientation(90);
		}
		// All changes are applied in a single setParameters call at the end.
		cameraDevice.setParameters(cameraParameters);
	}

	public void stopPreview2() {
		if (isPreviewOn && cameraDevice != null) {
			isPreviewOn = false;
			cameraDevice.setPreviewCallback(null);
			cameraDevice.stopPreview();
		}
	}

	/**
	 * Local camera preview that the user can drag. It forwards matching frames to the encode
	 * thread, and its field-based leftX and topY keep the dragged position across re-layouts.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback,
			Camera.PreviewCallback {
		private SurfaceHolder mHolder;
		private RectF screent;
		private RectF mRect;

		@SuppressWarnings("deprecation")
		public CameraView(Context context) {
			super(context);
			// Fills the outer cameraParameters field, which handleSurfaceChanged reads right after
			// this view is built.
			cameraParameters = cameraDevice.getParameters();
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			cameraDevice.setPreviewCallback(this);
			// Every new CameraView starts its own encode thread and replaces the field; setCamera
			// closes the previous thread before this point.
			encodeThread = new VideoEncodeThread();
			encodeThread.start();
			DisplayMetrics metrics = MyApplication.getDispalyMetrics();
			// Drag bounds: the full screen width, and the screen height minus 45 dp.
			screent = new RectF(0, 0, metrics.widthPixels, metrics.heightPixels
					- DisplayUtil.convertDIP2PX(45));
			mRect = new RectF();
			if(leftX == -1){
				leftX = -1;
				topY = -1;
			}
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!readyForVideo) {
				return;
			}
			// Frames whose size does not match the chosen preview format and size are silently
			// dropped.
			if (data.length == expectedFrameSize) {
				encodeThread.putYUV(data);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Preview starts before the display surface is attached; if attaching fails, the
				// camera is released and the field is set to null.
				startPreview();
				cameraDevice.setPreviewDisplay(holder);
			} catch (IOException exception) {
				cameraDevice.release();
				cameraDevice = null;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// The RuntimeException catch also covers a camera that onDestroy or setCamera has
				// already released.
				mHolder.addCallback(null);
				cameraDevice.setPreviewCallback(null);
				cameraDevice.stopPreview();
			} catch (RuntimeException e) {
				// The camera has probably just been released, ignore.
			}
		}

		public void startPreview() {
			// isPreviewOn is shared with stopPreview and stopPreview2, so repeated start or stop
			// calls have no effect.
			if (!isPreviewOn && cameraDevice != null) {
				isPreviewOn = true;
				cameraDevice.startPreview();
			}
		}

		public void stopPreview() {
			if (isPreviewOn && cameraDevice != null) {
				isPreviewOn = false;
				cameraDevice.setPreviewCallback(null);
				cameraDevice.stopPreview();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(DisplayUtil.convertDIP2PX(100),
					DisplayUtil.convertDIP2PX(135));
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				last_x = event.getRawX();
				last_y = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 设置不能出界
				float dx = event.getRawX() - last_x;
                float dy = event.getRawY() - last_y;
				float	left = getLeft() + dx;
				float	top = getTop() + dy;
				float	right = getRight() + dx;
				float	bottom = getBottom() + dy;
	            
				mRect.set(left, top, right, bottom);
				if (screent.contains(mRect)) {
					leftX = (int) left;
					topY = (int) top;
					layout(leftX, topY, (int)right, (int)bottom);
				} else if(((right - left) == screent.right)){
					left = 0;
					right = screent.right;
					if(top < 0){
						top = 0;
					}
					if(top + this.getHeight() > screent.bottom){
						top = screent.bottom - this.getHeight();
					}
					leftX = (int) left;
					topY = (int) top;
				}
				last_x = (int) event.getRawX();
				last_y = (int) event.getRawY();
				break;
			}

			return true;
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// Until the first successful drag, leftX is -1 and normal layout applies. After that,
			// a layout change puts the view back at the saved position, first shifting it left by
			// however far the right edge passes the screen.
			if(leftX == -1 ){
				super.onLayout(changed, left, top, right, bottom);
			}else{
				if (changed) {
					if(getRight() >= screent.right){
						leftX = leftX - (getRight() - (int)screent.right);
					}
				    layout(leftX, topY, leftX+getWidth(), topY+getHeight());
				}
			}
		}
	}

	/**
	 * Surface for the remote video; its holder is stored in mSurfaceHolder and handed to p2pClient
	 * once created.
	 */
	class DisplayView extends SurfaceView implements SurfaceHolder.Callback {
		public DisplayView(Context context) {
			super(context);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Uses the same truncated integer scale as setCamera, so the drawing matches the view
			// height.
			Matrix mMatrix = new Matrix();
			float scale = MyApplication.getDispalyMetrics().widthPixels
					/ renderWidth;
			mMatrix.postScale(scale, scale);
			// Paints a blank RGB_565 frame of the render size before decoding starts; a null
			// canvas skips the painting.
			Canvas canvas = mSurfaceHolder.lockCanvas();
			if (null != canvas) {
				canvas.concat(mMatrix);
				Bitmap mBitmap = Bitmap.createBitmap(renderWidth, renderHeight,
						Bitmap.Config.RGB_565);
				canvas.drawBitmap(mBitmap, 0, 0, null);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
			// p2pClient may already be null after onDestroy, so the surface is handed over only
			// while it exists.
			if (p2pClient != null)
				p2pClient.setSurface(mSurfaceHolder.getSurface(), renderWidth,
						renderHeight);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.end:
		case R.id.back:
			// Ending before the timer has shown anything sends code "0" on the calling side only,
			// while ending after it started sends "1" on either side. endCall runs first and logs
			// the call from timeView.
			isFinalizing = true;
			endCall();
			if (TextUtils.isEmpty(timeView.getText())
					&& 1002 != callType) {
				byte[] p2pBytes = SendRequest
						.RefuseVideo(MyApp.getInstance().getAccount()
								.getUserid(), notifModel.getRequestID(), "0");
				PushSDK.getInstance().sendData(getApplication(), p2pBytes);
			} else if (!TextUtils.isEmpty(timeView.getText())) {
				// 如果开始了就发送通话结束
				byte[] p2pBytes = SendRequest
						.RefuseVideo(MyApp.getInstance().getAccount()
								.getUserid(), notifModel.getRequestID(), "1");
				PushSDK.getInstance().sendData(getApplication(), p2pBytes);
			}
			break;
		case R.id.button1:
			// Accepting: audio calls start the timer immediately, while video calls call
			// setReadyVideo, which opens the camera and starts the timer.
			p2pClient.initAudio();
			buttomBar.setVisibility(View.VISIBLE);
			customBar.setVisibility(View.GONE);
			if (notifModel.getMediaFlag() == VideoChatModel.Media.AUDIO) {
				openTimer();
				acceptMedia(1);// 音频
				p2pClient.beginAudio();
				titleView.setText(R.string.audio_chatting);
			} else {
				acceptMedia(0);// 视频
				setReadyVideo();
				titleView.setText(R.string.video_chatting);
				imgView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				p2pClient.beginAudio();
			}
			break;
		case R.id.button2:
			// 拒绝
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					byte[] p2pBytes = SendRequest.RefuseVideo(MyApp
							.getInstance().getAccount().getUserid(),
							notifModel.getRequestID(), "");
					PushSDK.getInstance().sendData(getApplication(), p2pBytes);
					insertLogMsg("%s" + getString(R.string.thyqx));
				}
			});
			MediaPlayService.getInstance().pauseMedia();
			finish();
			isFinalizing = true;
			break;
		case R.id.handsFree:
			// Turning hands-free off switches to earpiece with MODE_IN_CALL; turning it on
			// restores speakerphone with MODE_NORMAL. HeadsetPlugReceiver also drives this branch.
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			if (HandsFree) {
				HandsFree = false;
				handsFreeTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.handfree_normal, 0, 0);
				handsFreeTV.setText(R.string.handsfree_open);
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				HandsFree = true;
				handsFreeTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.handfree_press, 0, 0);
				handsFreeTV.setText(R.string.handsfree_close);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			break;
		case R.id.rotate_camera:
			if (!readyForVideo) {// 点击无效
				return;
			}
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras == 1) {
				Toast.makeText(this, getString(R.string.camera_one),
						Toast.LENGTH_SHORT).show();
			} else {
				// Toggles between 0 and 1, Camera.CameraInfo.CAMERA_FACING_BACK and
				// CAMERA_FACING_FRONT, then rebuilds the camera.
				cameraSelection = cameraSelection == 0 ? 1 : 0;
				setCamera();
			}
			break;
		case R.id.close_mic:
			// SpeakerOff false means recording is paused. The p2pClient calls are skipped until
			// initVoice, which applies the current state itself.
			if (SpeakerOff) {
				SpeakerOff = false;
				if(voiceInitFlag)
				   p2pClient.pauseRecording();
				micTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.close_mic_open, 0, 0);
				micTV.setText(R.string.mic_on);
			} else {
				SpeakerOff = true;
				if(voiceInitFlag)
				   p2pClient.continueRecording();
				micTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.close_mic_close, 0, 0);
				micTV.setText(R.string.mic_off);
			}
			break;
		}
	}

	private void hideAndShow() {
		if (buttomBar.getVisibility() == View.VISIBLE) {
			buttomBar.setVisibility(View.INVISIBLE);
		} else {
			buttomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setReadyVideo() {
		// The flag is set right away so frames can be queued as soon as the camera opens. The UI
		// work, including setCamera and openTimer, runs on the main thread.
		readyForVideo = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.avatar).setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				imgView.setVisibility(View.GONE);
				titleView.setText(R.string.video_chatting);
				hideAndShow();
				setCamera();
				openTimer();
			}
		});
	}

	@Override
	public void setReadyAudio() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleView.setText(R.string.audio_chatting);
			}
		});
	}

	@Override
	public void renderVideo(byte[] data) {

	}

	// 发送通道号
	@Override
	public void sendChannelID(final String channelID) {
		// Only the calling side reports the channel, with flag 0 for video and 1 for audio; the
		// push is sent on the executor rather than the calling thread.
		if (1002 != callType) {
			int flag = 0;
			if (notifModel.getMediaFlag() == VideoChatModel.Media.AUDIO) {
				flag = 1;
			}
			final byte[] p2pBytes = SendRequest.SendVideoGroupID(MyApp
					.getInstance().getAccount().getUserid(),
					notifModel.getRequestID(), channelID, flag);
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					PushSDK.getInstance().sendData(getApplication(), p2pBytes);
				}
			});
		}
	}

	// 接收语音数据
	@Override
	public void playAudio(byte[] data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 2 comes from ClockTask and carries the formatted hh:mm:ss text for timeView.
		switch (msg.what) {
		case 2:
			String time = (String) msg.obj;
			timeView.setText(time);
			break;
		default:
			break;
		}
		return false;
	}

	private void acceptMedia(int flag) {
		p2pClient.acceptMedia(flag);
	}

	@Override
	public void chatInit() {
		// The answering side shows the accept and refuse bar, while the calling side goes straight
		// to audio setup.
		if (1002 == callType) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					customBar.setVisibility(View.VISIBLE);
				}
			});
		} else {
			p2pClient.initAudio();
		}
	}

	@Override
	public void p2pClose() {

	}

	public void endCall() {
		// Runs once per activity: stops the ring, saves the call log message and finishes.
		if (endCount == 0) {
			endCount = 1;
			MediaPlayService.getInstance().pauseMedia();
			insertChat();
			finish();
		}
	}

	// 发送SDP
	@Override
	public void sendMessageToRemote(String body) {
		 // Forwards the local SDP text produced by p2pClient to the peer through the push channel.
		 byte[] p2pBytes = SendRequest.SendLocalSdpToRemote(MyApp.getInstance()
		 .getAccount().getUserid(), notifModel.getRequestID(),body);
		 PushSDK.getInstance().sendData(getApplication(), p2pBytes);
	}

	// 接收对方SDP
	@Override
	public void recSdp(String body) {
		p2pClient.setSdp(body);
	}

	// 回复H264编码
	@Override
	public void h264Reset() {
		p2pClient.H264Reset();
	}

	// 通知对方回复H264编码
	@Override
	public void sendResetMessage() {
		byte[] p2pBytes = SendRequest.H264EncodeNeedReset(MyApp.getInstance()
				.getAccount().getUserid(), notifModel.getRequestID());
		PushSDK.getInstance().sendData(getApplication(), p2pBytes);
	}

	// 开启计时
	@Override
	public void openTimer() {
		// Stops the ring and the 60-second timeout. If a timer already exists, it is cancelled and
		// no new one is scheduled; otherwise ClockTask starts after one second and repeats every
		// second.
		MediaPlayService.getInstance().pauseMedia();
		handler.removeCallbacks(callTimeOut);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timeView.setVisibility(View.VISIBLE);
			}
		});
		if (null != timer) {
			timer.cancel();
			timer.purge();
			timer = null;
		} else {
			timer = new Timer();
			timer.schedule(new ClockTask(), DateUtils.SECOND_IN_MILLIS,
					DateUtils.SECOND_IN_MILLIS);
		}
	}

	// 插入消息
	public void insertChat() {
		// A non-empty timeView means the call started, and the saved content is the media label
		// plus the elapsed time. With no elapsed time, only the calling side saves a
		// cancelled-call message.
		String msg = timeView.getText().toString();
		if (!TextUtils.isEmpty(msg)) {
			MessagePojo messagePojo = new MessagePojo();
			messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
			messagePojo.setSender(String.valueOf(MyApp.getInstance()
					.getAccount().getUserid()));
			messagePojo.setTalker(String.valueOf(notifModel.getRequestID()));
			if (1002 == callType) {
				messagePojo.setIssend(0);
			} else {
				messagePojo.setIssend(1);
			}
			messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
			if (notifModel.getMediaFlag() == VideoChatModel.Media.VIDEO) {
				messagePojo.setContent(getString(R.string.video_time) + "："
						+ msg);
			} else {
				messagePojo.setContent(getString(R.string.audio_time) + "："
						+ msg);
			}
			messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
					.toString());
			messagePojo.save();
			updateConversation(messagePojo);
			sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
		} else {
			if (1002 != callType) {
				MessagePojo messagePojo = new MessagePojo();
				messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
				messagePojo.setSender(String.valueOf(MyApp.getInstance()
						.getAccount().getUserid()));
				messagePojo.setTalker(String.valueOf(notifModel.getRequestID()));
				if (1002 == callType) {
					messagePojo.setIssend(0);
				} else {
					messagePojo.setIssend(1);
				}
				messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
				if (notifModel.getMediaFlag() == VideoChatModel.Media.VIDEO) {
					messagePojo.setContent(getString(R.string.video_cancel));
				} else {
					messagePojo.setContent(getString(R.string.audio_cancel));
				}
				messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
						.toString());
				messagePojo.save();
				updateConversation(messagePojo);
				sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
			}
		}

	}

	/**
	 * msg is a format string whose %s receives the video or audio label. For a video call, "%s"
	 * plus the thyqx text becomes the video label followed by that text.
	 */
	private void insertLogMsg(String msg) {
		MessagePojo messagePojo = new MessagePojo();
		messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		messagePojo.setSender(String.valueOf(MyApp.getInstance().getAccount()
				.getUserid()));
		messagePojo.setTalker(String.valueOf(notifModel.getRequestID()));
		if (1002 == callType) {
			messagePojo.setIssend(0);
		} else {
			messagePojo.setIssend(1);
		}
		messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
		if (notifModel.getMediaFlag() == VideoChatModel.Media.VIDEO) {
			messagePojo.setContent(String.format(msg, getString(R.string.video)));
		} else {
			messagePojo.setContent(String.format(msg, getString(R.string.audio)));
		}
		messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
		messagePojo.save();
		updateConversation(messagePojo);
		sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
		// Marking the end as done stops a later endCall from saving a second log entry.
		endCount = 1;
	}

	// 更新会话列表
	private void updateConversation(MessagePojo pojo) {
		// The conversation is keyed by sender, talker and account cid; a missing row is created,
		// and the row is marked unread and given the new last message.
		ConversationPojo conversation = new Select()
				.from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?", pojo.getSender(),
						pojo.getTalker(), MyApp.getInstance().getAccount()
								.getCid()).executeSingle();
		if (conversation == null) {
			conversation = new ConversationPojo();
			conversation.setPid(pojo.getSender());
			conversation.setTid(pojo.getTalker());
			conversation.setCid(MyApp.getInstance().getAccount().getCid());
		}
		conversation.setIsRead(0);
		conversation.setLastMsg(pojo.getContent());
		conversation.save();
	}

	@Override
	public void rejectChat(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(VideoChatActivity.this,
							getString(R.string.spthwjt), Toast.LENGTH_SHORT)
							.show();
					handler.removeCallbacks(callTimeOut);
					insertLogMsg("%s" + getString(R.string.thwjt));
				} else if ("busy".equals(msg)) {
					Toast.makeText(VideoChatActivity.this,
							getString(R.string.dfzm), Toast.LENGTH_SHORT)
							.show();
					handler.removeCallbacks(callTimeOut);
					insertLogMsg("%s" + getString(R.string.thyqxdfzm));
				} else if (1 == Integer.parseInt(msg)) {
					String msg1 = timeView.getText().toString();
					if (!TextUtils.isEmpty(msg1)) {
						insertLogMsg("%s" + getString(R.string.thsj) + "：" + msg1);
					}
				}
				MediaPlayService.getInstance().pauseMedia();
				finish();
				isFinalizing = true;
			}
		});
	}

	/**
	 * Runs on the Timer thread and posts each tick to handler, so timeView is updated on the main
	 * thread.
	 */
	private class ClockTask extends TimerTask {
		@Override
		public void run() {
			// For example, 00:00:59 becomes 00:01:00, and 00:59:59 becomes 01:00:00.
			if (second == 59) {
				minute++;
				second = 0;
			} else {
				second++;
			}

			if (minute == 60) {
				hour++;
				minute = 0;
			}
			String hh = DECIMAL_FROMAT.format(hour);
			String mm = DECIMAL_FROMAT.format(minute);
			String ss = DECIMAL_FROMAT.format(second);
			handler.obtainMessage(2, String.format(TIMER_FORMAT, hh, mm, ss))
					.sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog and consumes the key. Confirming logs the call time and
		// sends "1" if the timer started; otherwise it logs a cancellation and, on the calling
		// side, sends "0".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new TwDialogBuilder(this)
					.setTitle(R.string.attention)
					.setMessage(getString(R.string.qdyqxthm))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MediaPlayService.getInstance().pauseMedia();
									String msg = timeView.getText().toString();
									if (!TextUtils.isEmpty(msg)) {
										insertLogMsg("%s" + getString(R.string.thsj)
												+ "：" + msg);
										// 如果开始了就发送通话结束
										byte[] p2pBytes = SendRequest.RefuseVideo(
												MyApp.getInstance().getAccount()
														.getUserid(),
												notifModel.getRequestID(), "1");
										PushSDK.getInstance().sendData(
												getApplication(), p2pBytes);
									} else {
										insertLogMsg("%s" + getString(R.string.thyqx));
										if (1002 != callType) {
											// 发送拒绝
											byte[] p2pBytes = SendRequest.RefuseVideo(
													MyApp.getInstance().getAccount()
															.getUserid(),
													notifModel.getRequestID(), "0");
											PushSDK.getInstance().sendData(
													getApplication(), p2pBytes);
										}
									}
									finish();
									isFinalizing = true;
								}
							}).setNegativeButton(R.string.cancel, null).create()
					.show();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// HOME clears isFinalizing so the following onPause ends the call.
			isFinalizing = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initVoice() {
		// If the user muted the mic before voice was ready, recording is paused now.
		voiceInitFlag = true;
		if(!SpeakerOff){
		  p2pClient.pauseRecording();
		}
	}

	/**
	 * Moves camera frames off the camera callback thread. Frames are taken from the queue in order
	 * and encoded with the current preview size and sensor orientation. A null or empty entry ends
	 * the loop.
	 */
	public class VideoEncodeThread extends Thread {
		private Queue _waitEncodeQueue = null;
		boolean running = false;

		public VideoEncodeThread() {
			_waitEncodeQueue = new Queue();
		}

		public void close() {
			running = false;
			// The empty array serves as a stop marker for the loop, and the clear then drops any
			// frames still pending.
			_waitEncodeQueue.add(new byte[0]);
			_waitEncodeQueue.clear();
		}

		public void putYUV(byte[] h264) {
			_waitEncodeQueue.add(h264);
		}

		@Override
		public void run() {
			try {
				running = true;
				while (running) {
					byte[] line = null;
					line = (byte[]) _waitEncodeQueue.next();
					if (line != null && line.length > 0) {
						p2pClient.VideoEncoderBuffer(line, screenWidth,
								screenHeight, cameraOrientation);
					} else {
						running = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.e(ex.getMessage());
			}
		}
	}

	/**
	 * Raw screen coordinates of the last touch event, used to compute drag deltas in CameraView.
	 */
	private float last_x; // 点下时的x坐标
	private float last_y;// 点下的y坐标
	private int topY;
	/**
	 * -1 means the local preview has not been dragged yet, so onLayout uses default placement.
	 */
	private int leftX = -1;
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * true means the microphone is live; it starts true.
	 */
	private boolean SpeakerOff = true;
	/**
	 * true means speakerphone is on, matching the speakerphone setting made in onCreate.
	 */
	private boolean HandsFree = true;
	
	/**
	 * Posted for 60 seconds after onCreate. If no one removes it first, it ends the call, with a
	 * toast on the calling side only.
	 */
	private Runnable callTimeOut = new Runnable() {
		@Override
		public void run() {
			if (1002 != callType) {
				Toast.makeText(VideoChatActivity.this,
						getString(R.string.dfbzx), Toast.LENGTH_SHORT).show();
			}
			endCall();
		}
	};

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// The flag is set to the opposite of the wanted result because onClick toggles it.
				// On unplug (state 0), it goes false and onClick turns speakerphone back on. On
				// plug-in (state 1), it goes true and onClick switches to the earpiece.
				if (intent.getIntExtra("state", 0) == 0) {// 耳机被拔出
					HandsFree = false;
					onClick(handsFreeTV);
				} else if (intent.getIntExtra("state", 0) == 1) {// 耳机插入
					HandsFree = true;
					onClick(handsFreeTV);
				}
			}
		}
	}
}
