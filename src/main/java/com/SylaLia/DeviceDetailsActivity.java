/*
 * Shows and edits one tracked device, the one whose id is stored as "DeviceID" in the
 * "globalvariable" preferences, using the access token saved there. onCreate builds the request
 * models, wires every view in getView and starts AsyncGetDeviceInfoDAL, whose onPostExecute stores
 * the returned model and fills the screen through setView. The tick button copies the four edit
 * fields, the avatar text and the loaded phone number into a SetEditDeviceModel and sends it with
 * AsyncEditDeviceDAL. Tapping the head image opens a popup that goes through camera or gallery,
 * then a square crop, and leaves the cropped image as Base64 text in ImageBase64String for the
 * next save. The lower rows open the tracking, history, fence, alarm and command screens.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.EditDeviceDAL;
import com.Thinkrace_Car_Machine_Logic.GetDeviceInfoDAL;
import com.Thinkrace_Car_Machine_Model.GetDeviceInfoReturnModel;
import com.Thinkrace_Car_Machine_Model.SetDeviceInfoModel;
import com.Thinkrace_Car_Machine_Model.SetEditDeviceModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

public class DeviceDetailsActivity extends SwipeBackActivity {
    private Context context;
    private Dialog progressDialog;
    private SharedPreferences globalVariablesp;

    private ImageView main_title_button_left, main_title_button_Right;
    private MyTextViw main_title_textview_left;
    private MyTextViw Devicedetails_CarNo, Devicedetails_Time, Devicedetails_Status, Imei_MyTextViw, Model_MyTextViw, StartData_MyTextViw, EndData_MyTextViw;
    private EditText DeviceName_EditText, CarNumber_EditText, Linkman_EditText, Phone_EditText;
    private LinearLayout Tracking_LinearLayout, History_LinearLayout, Fence_LinearLayout, Alarm_LinearLayout, Setting_LinearLayout;

    /**
     * Load task for the device record; reassigned on each reload so the dialog's cancel listener
     * reaches the newest one.
     */
    private AsyncGetDeviceInfoDAL asyncGetDeviceInfoDAL;
    private SetDeviceInfoModel setDeviceInfoModel;
    private GetDeviceInfoDAL getDeviceInfoDAL;
    private GetDeviceInfoReturnModel getDeviceInfoReturnModel;

    /**
     * Save request, rebuilt from the form on each tick press and read by AsyncEditDeviceDAL on its
     * background thread.
     */
    private SetEditDeviceModel setEditDeviceModel;
    private EditDeviceDAL editDeviceDAL;
    private AsyncEditDeviceDAL asyncEditDeviceDAL;

    private FinalBitmap finalBitmap;

    private PopupWindow SelectPicturePopupWindow;// 直接从相册选择图片和照相共用一个popupwindow

    //URI地址
    private Uri imageUri;
    private File picture;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * camera, gallery and crop results apart.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE is 0, the same value as Activity.RESULT_CANCELED, so any cancelled step returns early
     * in onActivityResult.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    //自定义图片路径头像

    private String ImageBase64String = "";
    /**
     * Name of the camera output file, kept between launching the camera and its result so the same
     * path can be rebuilt.
     */
    private String ImageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicedetails_view);

        context = DeviceDetailsActivity.this;
        globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);

        setDeviceInfoModel = new SetDeviceInfoModel();
        // Falls back to device id 0 and an empty token when the preferences hold nothing.
        setDeviceInfoModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
        setDeviceInfoModel.Token = globalVariablesp.getString("Access_Token", "");

        getDeviceInfoDAL = new GetDeviceInfoDAL();
        getDeviceInfoReturnModel = new GetDeviceInfoReturnModel();

        setEditDeviceModel = new SetEditDeviceModel();
        editDeviceDAL = new EditDeviceDAL();
        asyncEditDeviceDAL = new AsyncEditDeviceDAL();

        finalBitmap = FinalBitmap.create(context);
        // Failing to set the placeholder images is ignored; loading goes on with FinalBitmap's own
        // defaults.
        try {

            finalBitmap.configLoadingImage(R.drawable.app_defult_headimage);
            finalBitmap.configLoadfailImage(R.drawable.app_defult_headimage);

        } catch (Exception e) {

        }

        // Views and the progress dialog must exist before the load starts, because onPostExecute
        // calls setView and dismisses the dialog.
        getView();
        asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
        // Each call builds a new cached thread pool, so this load never waits behind other
        // AsyncTasks.
        asyncGetDeviceInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());

        // Shown after the task starts; onPostExecute dismisses it whatever the result.
        progressDialog.show();
    }

    private void getView() {
        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        // Back or an outside tap cancels the load; a cancelled AsyncTask skips onPostExecute, so
        // setView does not run for it.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The field is reassigned on each load, so cancelling always targets the most
                // recent load.
                asyncGetDeviceInfoDAL.cancel(true);
            }
        });

        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.drawable.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);

        main_title_button_Right = (ImageView) findViewById(R.id.main_title_button_right);
        main_title_button_Right.setBackgroundResource(R.drawable.app_tick);
        main_title_button_Right.setVisibility(View.VISIBLE);
        main_title_button_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login type 999 gets a refusal toast and no request; the same check guards the
                // settings row and locks the edit fields below.
                int ThisLoginType = getSharedPreferences("globalvariable", Context.MODE_PRIVATE).getInt("ThisLoginType", 0);
                if (ThisLoginType == 999) {
                    Toast.makeText(DeviceDetailsActivity.this, "此账号无编辑权限", Toast.LENGTH_LONG).show();
                } else {
                    // User type 3 cannot save: instead the device info is fetched again, and its
                    // setView puts the server values back over any edits.
                    if (globalVariablesp.getInt("UserType", -1) != 3) {
                        setEditDeviceModel = new SetEditDeviceModel();
                        setEditDeviceModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
                        setEditDeviceModel.DeviceName = DeviceName_EditText.getText().toString();
                        setEditDeviceModel.CarNum = CarNumber_EditText.getText().toString();
                        setEditDeviceModel.Contact = Linkman_EditText.getText().toString();
                        setEditDeviceModel.ContactPhone = Phone_EditText.getText().toString();
                        setEditDeviceModel.Avatar = ImageBase64String;
                        // Taken from the last loaded record because the form has no field for it;
                        // Phone_EditText feeds ContactPhone instead.
                        setEditDeviceModel.PhoneNum = getDeviceInfoReturnModel.Item.PhoneNum;
                        setEditDeviceModel.Token = globalVariablesp.getString("Access_Token", "");

                        asyncEditDeviceDAL = new AsyncEditDeviceDAL();
                        // No progress dialog is shown for a save; the only feedback is the toast
                        // in AsyncEditDeviceDAL.onPostExecute.
                        asyncEditDeviceDAL.executeOnExecutor(Executors.newCachedThreadPool());
                    } else {
                        asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
                        asyncGetDeviceInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());

                        progressDialog.show();
                        Toast.makeText(context, R.string.UserType, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.Devicedetails_HeadImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPopupWindow();
            }
        });
        Devicedetails_CarNo = (MyTextViw) findViewById(R.id.Devicedetails_CarNo);
        Devicedetails_Time = (MyTextViw) findViewById(R.id.Devicedetails_Time);
        Devicedetails_Status = (MyTextViw) findViewById(R.id.Devicedetails_Status);

        DeviceName_EditText = (EditText) findViewById(R.id.DeviceName_EditText);
        CarNumber_EditText = (EditText) findViewById(R.id.CarNumber_EditText);
        Linkman_EditText = (EditText) findViewById(R.id.Linkman_EditText);
        Phone_EditText = (EditText) findViewById(R.id.Phone_EditText);

        Imei_MyTextViw = (MyTextViw) findViewById(R.id.Imei_MyTextViw);
        Model_MyTextViw = (MyTextViw) findViewById(R.id.Model_MyTextViw);
        StartData_MyTextViw = (MyTextViw) findViewById(R.id.StartData_MyTextViw);
        EndData_MyTextViw = (MyTextViw) findViewById(R.id.EndData_MyTextViw);

        Tracking_LinearLayout = (LinearLayout) findViewById(R.id.Tracking_LinearLayout);
        Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context, TrackingActivity.class);
            }
        });
        History_LinearLayout = (LinearLayout) findViewById(R.id.History_LinearLayout);
        History_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context, HistoryActivity.class);
            }
        });
        Fence_LinearLayout = (LinearLayout) findViewById(R.id.Fence_LinearLayout);
        Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
            }
        });
        Alarm_LinearLayout = (LinearLayout) findViewById(R.id.Alarm_LinearLayout);
        Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the alarm list can read "DeviceMessage" as soon
                // as it starts.
                globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
                ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
            }
        });
        Setting_LinearLayout = (LinearLayout) findViewById(R.id.Setting_LinearLayout);
        Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE).getInt("ThisLoginType", 0) == 999) {
                    Toast.makeText(context, "此账号无编辑权限", Toast.LENGTH_LONG).show();
                } else {
                    if (globalVariablesp.getInt("UserType", -1) != 3) {
                        ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
                    } else {
                        Toast.makeText(context, R.string.UserType, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // For login type 999 the fields are made non-focusable so they cannot be typed into,
        // matching the refusal on save.
        int ThisLoginType = getSharedPreferences("globalvariable", Context.MODE_PRIVATE).getInt("ThisLoginType", 0);
        if (ThisLoginType == 999) {
            DeviceName_EditText.setFocusable(false);
            CarNumber_EditText.setFocusable(false);
            Linkman_EditText.setFocusable(false);
            Phone_EditText.setFocusable(false);
        }
    }

    /**
     * Copies the loaded device record into the header and form; called only after a load reports
     * State_0.
     */
    private void setView() {
        main_title_textview_left.setText(getDeviceInfoReturnModel.Item.Name);
        // The FinalBitmap disk cache is cleared on every successful load.
        finalBitmap.clearDiskCache();
        Devicedetails_CarNo.setText(getDeviceInfoReturnModel.Item.CarNum);

        // Online state comes from the "Status" preference, not from the loaded record; 0, 3 and 4
        // show offline, 1 and 2 online, and any other value leaves the text as it was.
        int deviceStatus = globalVariablesp.getInt("Status", -1);
        switch (deviceStatus) {
            case 0:
            case 3:
            case 4:
                Devicedetails_Status.setText(context.getResources().getString(R.string.DeviceList_Offline));
                break;
            case 1:
            case 2:
                Devicedetails_Status.setText(context.getResources().getString(R.string.DeviceList_Online));
                break;
            default:
                break;
        }
        // The same CreateTime is shown here and in StartData_MyTextViw.
        Devicedetails_Time.setText(getDeviceInfoReturnModel.Item.CreateTime);

        DeviceName_EditText.setText(getDeviceInfoReturnModel.Item.Name);
        CarNumber_EditText.setText(getDeviceInfoReturnModel.Item.CarNum);
        Linkman_EditText.setText(getDeviceInfoReturnModel.Item.CarUsername);
        Phone_EditText.setText(getDeviceInfoReturnModel.Item.CellPhone);
        Imei_MyTextViw.setText(getDeviceInfoReturnModel.Item.Sn);
        Model_MyTextViw.setText(getDeviceInfoReturnModel.Item.ModelName);
        StartData_MyTextViw.setText(getDeviceInfoReturnModel.Item.CreateTime);
        EndData_MyTextViw.setText(getDeviceInfoReturnModel.Item.ExpireTime);
    }

    /**
     * 修改头像
     */
    public void SettingPopupWindow() {
        // 直接从相册选择图片和照相共用一个popupwindow
        LayoutInflater SelectPictureInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new popup and view are built on every tap, and the field is overwritten so the buttons
        // dismiss the newest one.
        View SettingView = SelectPictureInflater.inflate(R.layout.select_picture_popview, null, true);

        Button Photograph_Button = (Button) SettingView.findViewById(R.id.Photograph_Button); //照相
        Button SelectImage_Button = (Button) SettingView.findViewById(R.id.SelectImage_Button); //从相册中选择
        Button Cancel_Button = (Button) SettingView.findViewById(R.id.Cancel_Button); //取消
        Photograph_Button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 14-digit timestamp with a leading slash, so onActivityResult can rebuild the
                // same file by appending it to the storage directory path.
                ImageName = "/" + getStringToday() + ".jpg";
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName));
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // With EXTRA_OUTPUT the camera writes the full photo to that file, which the
                // result handler then hands to the crop step.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PHOTOHRAPH);
                SelectPicturePopupWindow.dismiss();
            }
        });
        SelectImage_Button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Picks from the shared image store; the result comes back under PHOTOZOOM and
                // goes to the crop step.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
                SelectPicturePopupWindow.dismiss();
            }
        });
        Cancel_Button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPicturePopupWindow.dismiss();
            }
        });

        // Width fills the screen and height wraps the three buttons; the last true makes the popup
        // focusable so it takes key input.
        SelectPicturePopupWindow = new PopupWindow(SettingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        /***给可关闭的对话框设置能过点击返回和点击黑暗处都可以关闭*****/
        SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPicturePopupWindow.setFocusable(true);
        SelectPicturePopupWindow.setTouchable(true);
        SelectPicturePopupWindow.setOutsideTouchable(true);
        // The title text view only supplies the window token; Gravity.BOTTOM with zero offsets
        // places the popup at the screen bottom.
        SelectPicturePopupWindow.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
        SelectPicturePopupWindow.update();
    }

    /**
     * 修改头像的popupwinow返回获取图片
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Checked before anything else, so a cancelled camera, gallery or crop leaves
        // ImageBase64String unchanged.
        if (resultCode == NONE)
            return;

        // 拍照
        if (requestCode == PHOTOHRAPH) {
            //设置文件保存路径这里放在跟目录下
            File picture = new File(Environment.getExternalStorageDirectory() + ImageName);
            // Comes before the null check on data because the photo is read from the known file
            // rather than from the returned Intent.
            startPhotoZoom(Uri.fromFile(picture));
        }

        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // 自带图库选择
            Uri originalUri = data.getData();//uir路径
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity's lifecycle; the stored data path is
            // read from the first row.
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            imageUri = Uri.parse(path);
            // The crop is fed the gallery's content Uri, while the file path read above only goes
            // into imageUri.
            startPhotoZoom(data.getData());
        }

        // 处理结果
        if (requestCode == PHOTORESOULT) {
            // The crop returns its bitmap in the extras under "data" because startPhotoZoom asks
            // for return-data.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bmp = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

                // Only the Base64 text is kept; it is sent as Avatar on the next tick press.
                ImageBase64String = bitmaptoString(bmp, 80);
            }
        }
        // Reached for every non-cancelled result with data, after the branch for its request code
        // has run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 100 by 100 pixels, with the bitmap
     * returned in the result Intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        // Returning the bitmap in the Intent keeps it small enough to pass between activities; it
        // is read under PHOTORESOULT.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /***
     * bitmap转换为Base64
     **/
    public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Encodes as PNG, which is lossless, so bitmapQuality has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        byte[] bytes = bStream.toByteArray();
        // Base64.DEFAULT inserts a line break every 76 characters of output, so the text holds
        // newlines.
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }

    //获取当前系统时间
    public static String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Runs GetDeviceInfo off the main thread and applies its result on the main thread.
     */
    class AsyncGetDeviceInfoDAL extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // A fresh DAL per run; onPostExecute reads the state and model from it through the
            // shared field.
            getDeviceInfoDAL = new GetDeviceInfoDAL();
            return getDeviceInfoDAL.GetDeviceInfo(setDeviceInfoModel);
        }

        @Override
        protected void onPostExecute(String result) {
            // "NetworkError" is the one result text tested; any other text defers to the DAL's
            // state code.
            if (result.equals("NetworkError")) {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            } else {
                // Only State_0 replaces the stored model and refreshes the views; any other state
                // keeps the previous values.
                if (getDeviceInfoDAL.returnState() == Constant.State_0) {
                    getDeviceInfoReturnModel = getDeviceInfoDAL.returnGetDeviceInfoReturnModel();
                    Log.i("getDeviceInfoReturnModel", "getDeviceInfoDAL.returnGetDeviceInfoReturnModel()" + getDeviceInfoDAL.returnGetDeviceInfoReturnModel());
                    setView();
                }
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the edited fields with EditDevice and reports the server's message.
     */
    class AsyncEditDeviceDAL extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            editDeviceDAL = new EditDeviceDAL();
            return editDeviceDAL.EditDevice(setEditDeviceModel);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("NetworkError")) {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            } else {
                if (editDeviceDAL.returnState() == Constant.State_0) {
                    Toast.makeText(context, editDeviceDAL.returnMessage(), Toast.LENGTH_SHORT).show();
                    // On success the header car number takes the edited value locally; the title
                    // name is not updated until the next load.
                    Devicedetails_CarNo.setText(CarNumber_EditText.getText().toString());
                }
            }
        }
    }
}
