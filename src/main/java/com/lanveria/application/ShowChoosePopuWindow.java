/*
 * Shows a small draggable button in a popup; tapping it opens a single-choice dialog of server
 * environments. A choice sets the passport mode and, for the development, production or confirmed
 * test entry, sends the index and base URL to Lua as a "ChooseServer" JSON event. Shaking the
 * device toggles the popup, with a half-second pause between toggles. The accelerometer listener
 * is registered only inside show(), so shake toggling starts only after the first explicit show()
 * call.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.R;
import com.lanveria.made.AppActivity;

import java.util.Map;
import java.util.TreeMap;

public class ShowChoosePopuWindow implements SensorEventListener ,OnClickListener{

	
	private Activity context;
	public PopupWindow popupWindow;
	private Button bt;
	/**
	 * Indices match the dialog's which value and are also used by go_lua to relabel the button;
	 * entries 3 and 4 only show a toast.
	 */
	private String[] items = new String[] { "开发服", "测试服", "正式服","自定义server","外网测试" };
	/**
	 * Static, so the last choice survives new instances and is preselected when the dialog opens
	 * again.
	 */
	private static int position=0;//当前选择第几项
	private static String kPhpDevtURL = "http://dev.mahjong.example/mahjong/mahjongtwo_weibo/application/";//开发服
	private static String kPhpTestURL = "http://test.mahjong.example/mahjong/mahjongtwo_weibo/application/";//内网测试服
	private static String kPhpNormalURL = "http://www.mahjong.example/mahjong/mahjongtwo_weibo/application/";//正式服
	private static String kPhpTestOutURL = "http://testout.mahjong.example/mahjong/mahjongtwo_weibo/application/";//外网测试服
	public ShowChoosePopuWindow(Activity context){
		this.context = context;
		initView();
		// Assigned after initView, which does not touch it; show() relies on it being set.
		sensorManager= (SensorManager) this.context.getSystemService(Service.SENSOR_SERVICE);
	}
	
	protected void initView() {
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.choose, null);
		bt = (Button) view.findViewById(R.id.sevrerbutton);
		bt.setOnClickListener(this);
		bt.setTextColor(Color.BLUE);
		bt.setText("开发服");
		bt.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				close();
				return false;
			}
		});
		bt.setOnTouchListener(new OnTouchListener() {
			// Raw screen coordinates of the press, kept between touch events of one gesture.
			int down_x = 0;
			int down_y=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch (action) {
				case  MotionEvent.ACTION_DOWN:
					down_x = Math.round(event.getRawX());
					down_y = Math.round(event.getRawY());
					break;
				case  MotionEvent.ACTION_MOVE:
					int x = Math.round(event.getRawX());
					int y = Math.round(event.getRawY());
					// Moves within 25px on both axes count as jitter; once exceeded, the origin
					// becomes -100 so every later move also repositions. Example: press at
					// (300,400), move to (340,400) gives update(240,300,200,120).
					if(!(Math.abs(down_x-x)<=25 && Math.abs(down_y-y)<=25)){
						down_x = -100;
						down_y=-100;
						popupWindow.update(x-100, y-100, 200, 120);
					}
					break;
					}
				// Returning false leaves the event to the button, so click and long-click still
				// fire.
				return false;
			}
		});
		// Not focusable; 200x120 matches the size used when dragging.
		popupWindow = new PopupWindow(view, 200,120,false);
	}
	
	private SensorManager sensorManager = null;
	/**
	 * Sensor events are ignored until the clock passes this value; starts at 0 so the first shake
	 * is handled.
	 */
	private long lasttime=0;
	public void show(){
			sensorManager.registerListener(this,
	                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                SensorManager.SENSOR_DELAY_NORMAL);
			// Offsets by half the 200px width to center horizontally on AppHelper.mWidth, at the
			// top edge.
			popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP
					, AppHelper.mWidth/2-100, 0);
	}
	
	public void close(){
		// Only dismisses; the sensor listener stays registered, so a shake can bring the popup
		// back.
		popupWindow.dismiss();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sevrerbutton){//选择监听
			new AlertDialog.Builder(AppActivity.mActivity)
			.setTitle("请选择服务器")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which==0){
						go_lua(which,kPhpDevtURL);
						PassportData.changeMode(true);
					}else if(which==1){
						// The test URL is sent only after the domain dialog is confirmed, but the
						// mode change below happens at once.
						inputDomain(which);
						PassportData.changeMode(false);
					}else if(which==2){
						go_lua(which,kPhpNormalURL);
						PassportData.changeMode(false);
					}else if(which==3){
						
						Toast.makeText(AppActivity.mActivity, "暂时不支持", Toast.LENGTH_LONG).show();
						PassportData.changeMode(false);
					}else if(which==4){
						Toast.makeText(AppActivity.mActivity, "暂时不支持", Toast.LENGTH_LONG).show();
					}
					// Recorded for every choice, including unsupported entries and a cancelled
					// domain prompt.
					position = which;
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	/**
	 * 自定义域名
	 */
	public void inputDomain(int index){
		final EditText text = new EditText(AppActivity.mActivity);
		text.setText(kPhpTestURL);
		new AlertDialog.Builder(AppActivity.mActivity)
		.setTitle("请输入域名")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(text)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				String domain = text.getText().toString();
				// Empty text sends nothing; trimming happens only after this check.
				if(null != domain && !"".equals(domain))
					go_lua(index,domain.trim());
			}
		}).setNegativeButton("取消", null).show();
	}
	/**
	 * 自定义server
	 */
	public void constomServer(int index){
		final EditText text = new EditText(AppActivity.mActivity);
		new AlertDialog.Builder(AppActivity.mActivity)
		.setTitle("请输入ip:port")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(text)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				String ipPort = text.getText().toString();
				if(null != ipPort && !"".equals(ipPort))
					go_lua(index,ipPort.trim());
			}
		}).setNegativeButton("取消", null).show();
	}
	/**
	 * 更新域名 通知lua
	 * @param index
	 * @param str
	 */
	public void go_lua(final int index,final String str){
		// index must be 0 to 4 or the items lookup throws.
		bt.setText(items[index]);
		Toast.makeText(AppActivity.mActivity, items[index]+" 域名："+str, Toast.LENGTH_LONG).show();
		// TreeMap keeps the two keys in sorted order before JSON conversion.
		Map<String, Object> serverMap = new TreeMap<String, Object>();
		 serverMap.put("status", index);
		 serverMap.put("domian", str);
		 final String serverJson = new JsonUtil(serverMap).toString();
		// The Lua event must run on the Lua thread, so the JSON is built here and only the call is
		// posted.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
	    	public void run() {
	    		HandMachine.getHandMachine().luaCallEvent("ChooseServer",serverJson);
	    		}
			});
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(System.currentTimeMillis()-lasttime>=0){
			int sensorType = event.sensor.getType();  
		    float[] values = event.values;  
		    if (sensorType == Sensor.TYPE_ACCELEROMETER) {  
		    	// Thresholds sit above gravity (~9.8 m/s²), so a device lying still does not
		    	// toggle; a shake reading x=14 does.
		    	if(Math.abs(values[0]) > 10 || Math.abs(values[1]) > 10 || Math.abs(values[2]) > 12 ){
		    		if (popupWindow==null||!popupWindow.isShowing()) 
					{ 
		    			show();
		    			// Sets a 500ms window during which onSensorChanged skips events, so one
		    			// shake gives one toggle.
		    			lasttime = System.currentTimeMillis()+500;
					}else{
						close();
						lasttime = System.currentTimeMillis()+500;
					}
		    	
		    }
	        }
		}
	}
}
