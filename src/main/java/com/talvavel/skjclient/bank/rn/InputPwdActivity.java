/*
 * Collects a six-digit password on a PassGuard number pad and returns its encrypted forms to
 * JavaScript. onCreate reads the request from the intent, sets up the first field and lets
 * checkType shape the screen by request type. For pay and default requests, a completed entry is
 * encrypted once per random number and sent as one JSON object. For repeat requests, the first
 * entry is encrypted with random number 0 and kept, the second field is shown, and only a matching
 * second entry sends a JSON array. The static instance lets the bridge module finish the screen or
 * show a retry message.
 */
package com.talvavel.skjclient.bank.rn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;
import cn.cmbc.passguard.textChangeAction;

import com.lorvatix.mobile.cmbc.sipedit.SipEditText;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jaeger.library.StatusBarUtil;
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.FaceModule;
import com.talvavel.skjclient.bank.SplitEditTextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 密码框页面
 * */
public class InputPwdActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the bridge module reads it to reach the live
     * screen, so it is null before the first onCreate and after onDestroy.
     */
    public static InputPwdActivity inputPwdActivity;
    private TextView tv_title ,tv_pay_title, tv_pay_price,tv_content,tv_re_enter,tv_bankName,wrong_error,tv_psd_tip;
    private LinearLayout ll_pay;
    private ImageView iv_back,iv_payQRCode;
    private SplitEditTextView splitEditTextView,secondSplitEditTextView;
    private RnToNativeData rnToNativeData;

    /**
     * setGuardEditPublicKey hands this hex key and its signature to the field as key type 0 before
     * each encryption.
     */
    final String SM2_PUBLIC_KEY			= "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103";
    final String SM2_PUBLIC_KEY_SIG     = "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061";

    //RSA公钥
    final String RSA_PUBLIC_KEY			= "30818702818100B9800F6965ECCDD3621E2DF1974FEDF8B8BFCD5ECF58155DCB279CAA8F8838480B6DFC973752CC678C2A291A799927C08CCD7CB31218DB8B3A5A675C4E83B997F7D0479C3692DD53D52B52C61ECEE4708B1C0F2199001DD298A52BBF5750EDED9F03CA05B19E295D84CFB1798E084458E972A506F6629C4B22509713B9C72F5F020103";
    final String RSA_PUBLIC_KEY_SIG		= "D244E8214F4EF70CEB26DBD3AE387B5F6EFCBC3396007476E44A0B3A26705B1285A7716A4C05205E3CD0D3B992B3528026E7DEE7FC1850D2957311A00937248EF48EBA9E42896A3A1ED47BC1901F4F8917D2023C28F888C442EFCE242FB0936B0549B3FC83F2A381FADCC430C8AEE7E50F70A0580B745DBBB75FA099C301B02D";

    final String SR64                   = "s40404";

    /**
     * The length last handled by each field. A field's listener acts only when its text reaches 6
     * and differs from this value. The value is set back to 0 when that field needs a fresh entry.
     */
    int inputLength = 0,inSecondInputLength = 0;
    int encrypt = 1;

    String PUB_KEY = SM2_PUBLIC_KEY;
    String PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputPwdActivity = this;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setTransparent(this); //状态栏透明
        setContentView(R.layout.activity_input_pwd);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_re_enter = (TextView) findViewById(R.id.tv_re_enter);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
        tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
        tv_bankName = (TextView) findViewById(R.id.tv_bankName);
        iv_payQRCode = (ImageView) findViewById(R.id.iv_payQRCode);
        tv_psd_tip = (TextView) findViewById(R.id.tv_psd_tip);
        wrong_error = (TextView) findViewById(R.id.wrong_error);

        //  接收rn 传过来的值
        this.rnToNativeData =  (RnToNativeData)this.getIntent().getExtras().get("RNTONATIVEDATA");
        splitEditTextView = (SplitEditTextView) findViewById(R.id.splitEdit);
        secondSplitEditTextView = (SplitEditTextView) findViewById(R.id.second_splitEdit);
        // Set up before checkType, which also sets up the second field in repeat mode.
        initGuardEdit(splitEditTextView);    //初始化sip控件
        checkType();

        tv_title.setText(rnToNativeData.getTitle());

        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputPwdActivity.this.finish();
            }
        });


        //弹出键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the main looper at least 200 ms later, after onCreate has returned and
                // the layout is set.
                splitEditTextView.showSecurityKeyBoard();
            }
        }, 200);
    }

    /*
     * 根据type 更换ui
     * */
    private void checkType() {
        // The type is compared with string resources, and a value matching none leaves the
        // layout's default visibility. Every branch reads content item 0, so content must hold at
        // least one entry, or get(0) throws and onCreate fails.
        if(this.rnToNativeData.getType().equals(getString(R.string.str_pay))){    //	支付
            tv_content.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            tv_pay_title.setText(this.rnToNativeData.getContent().get(0));
            // The ￥ sign is put in front of the raw money string, so money 12.50 shows as ￥12.50
            // and a missing money shows only the sign.
            tv_pay_price.setText("￥"+this.rnToNativeData.getMoney());
            tv_bankName.setText(this.rnToNativeData.getBankName());

            // An empty base64Img decodes to no bytes, BitmapFactory then returns null, and the
            // image view is left blank.
            byte[] imageByte = Base64.decode(this.rnToNativeData.getBase64Img(), Base64.DEFAULT);
            Bitmap qrCode=BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            iv_payQRCode.setImageBitmap(qrCode);

        }else if(this.rnToNativeData.getType().equals(getString(R.string.str_default))){    //	默认
            tv_content.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            tv_content.setText(this.rnToNativeData.getContent().get(0));

        }else if(this.rnToNativeData.getType().equals(getString(R.string.str_repeat))){    //	重复
            // Only repeat requests set up the second field, so its listener exists only in this
            // mode.
            initSecondGuardEdit(secondSplitEditTextView);
            tv_content.setText(this.rnToNativeData.getContent().get(0));
            tv_content.setVisibility(View.VISIBLE);
            tv_psd_tip.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the two fields of a repeat request. true moves to the second field with
     * content item 1; false returns to the first field with content item 0 and the mismatch
     * message. Each path hides the other field's keyboard, swaps visibility and clickability, and
     * zeroes the other field's counter. A missing content item is ignored, and the text stays as
     * it was.
     */
    public void showRepeatUi(boolean isTwo){
        if(!isTwo){
            try {
                tv_content.setText(this.rnToNativeData.getContent().get(0));

            } catch (Exception e) {}
            splitEditTextView.setVisibility(View.VISIBLE);
            if(secondSplitEditTextView.isSymbolKeyboardDisplay()){
                secondSplitEditTextView.hideSecurityKeyBoard();
            }
            secondSplitEditTextView.setVisibility(View.INVISIBLE);
            secondSplitEditTextView.setClickable(false);
            splitEditTextView.setClickable(true);
            // Lets a new six-digit second entry be handled after a mismatch.
            inSecondInputLength = 0;
            wrong_error.setVisibility(View.VISIBLE);
            //自动弹出键盘
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    splitEditTextView.showSecurityKeyBoard();
                }
            }, 200);
        }else{
            try {
                tv_content.setText(this.rnToNativeData.getContent().get(1));

            } catch (Exception e) {}
            if(splitEditTextView.isSymbolKeyboardDisplay()){
                splitEditTextView.hideSecurityKeyBoard();
            }
            splitEditTextView.setVisibility(View.INVISIBLE);
            secondSplitEditTextView.setClickable(true);
            splitEditTextView.setClickable(false);
            secondSplitEditTextView.setVisibility(View.VISIBLE);
            // Lets the first field's listener fire again if that field is refilled later.
            inputLength = 0;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    secondSplitEditTextView.showSecurityKeyBoard();
                }
            }, 200);
        }
        tv_content.setVisibility(View.VISIBLE);
        tv_psd_tip.setVisibility(View.VISIBLE);
        ll_pay.setVisibility(View.GONE);
    }

    /*
    * 初始化 首次输入控件
    * */
    private void initGuardEdit(final PassGuardEdit guardEdit){
        /** 在主线程中进行密码控件的初始化 */
        /** 开启一个数字键盘 */
        guardEdit.useNumberPad(true);
        guardEdit.initPassGuardKeyBoard();
        /** 首先隐藏键盘 */
        guardEdit.StopPassGuardKeyBoard();
        guardEdit.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        //获取view对象在整个屏幕的位置信息
                        guardEdit.getLocationOnScreen(location);
                        int windowHeight = getWindowHeight();
                        int y = location[1];
                        int height = guardEdit.getHeight();
                    }
                }, 16);
            }
        });
        guardEdit.setKeyBoardHideAction(new doAction() {
            @Override
            public void doActionFunction() {

            }
        });
        guardEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void afterTextChanged(Editable edt) {
                // Acts only on a change that leaves exactly 6 characters, and once per entry.
                // Typing the sixth digit sets inputLength to 6, and any later callback at length 6
                // returns early. This lasts until showRepeatUi(true) or reEnterPsw resets
                // inputLength; deleting a digit does not reset it.
                if (edt.length() == 6) {
                    if(edt.length()==inputLength){
                        return;
                    }
                    inputLength = edt.length();

                    // Pay and default requests send at once. Repeat requests keep the first
                    // ciphertext, made with random number 0, and move to the second field even if
                    // that step threw, for example on an empty random list.
                    if(rnToNativeData.getType().equals(getString(R.string.str_pay))){    //	支付
                        encrypt(guardEdit, rnToNativeData);
                    }else if(rnToNativeData.getType().equals(getString(R.string.str_default))){    //	默认
                        encrypt(guardEdit, rnToNativeData);
                    }else if(rnToNativeData.getType().equals(getString(R.string.str_repeat))){    //	重复
                        try {
                            String encryptStr =  getEncryptData(guardEdit,rnToNativeData.getRandomNum().get(0));
                            rnToNativeData.setLastEncryptData(encryptStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showRepeatUi(true);
                    }
                }
            }
        });
    }

    /*
    * 初始化 两次输入是否类型，第二次输入控件
    * */
    private void initSecondGuardEdit(final PassGuardEdit guardEdit){
        /** 在主线程中进行密码控件的初始化 */
        /** 开启一个数字键盘 */
        guardEdit.useNumberPad(true);
        guardEdit.initPassGuardKeyBoard();
        /** 首先隐藏键盘 */
        guardEdit.StopPassGuardKeyBoard();
        guardEdit.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        //获取view对象在整个屏幕的位置信息
                        guardEdit.getLocationOnScreen(location);
                    }
                }, 16);
            }
        });
        guardEdit.setKeyBoardHideAction(new doAction() {
            @Override
            public void doActionFunction() {

            }
        });
        guardEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void afterTextChanged(Editable edt) {
                // The same once-per-entry guard as the first field, using inSecondInputLength,
                // which showRepeatUi(false) resets.
                if (edt.length() == 6) {
                    if(edt.length()==inSecondInputLength){
                        return;
                    }
                    inSecondInputLength = edt.length();
                    try {
                        /** 判断两次输入内容是否一致 */
                        Log.e("8888888  : ",edt.toString() +  "再次输入 ：" + edt);
                        // Compares the two fields' entries through the password library; on a
                        // mismatch both fields are cleared and the screen returns to the first
                        // field.
                        boolean inputValid = guardEdit.inputEqualsWith(splitEditTextView);
                        if (inputValid) {
                            if(guardEdit==null||guardEdit.getOutput3()==0){
                                return;                            }
                            String randomNum;

                            /*  回调js 流程*/
                            JSONArray rebackJsonArray = new JSONArray();
                            // Builds an array of single-pair objects, one per random number with
                            // its ciphertext, then adds the first entry's ciphertext under random
                            // number 0. For randoms [r1, r2] the payload is
                            // [{r1:c1},{r2:c2},{r1:first}]. An array keeps the repeated key that a
                            // single object would overwrite.
                            List<String> randomNumArray =rnToNativeData.getRandomNum();
                            for (int i=0;i<randomNumArray.size();i++){
                                randomNum = randomNumArray.get(i);
                                String encryptStr=getEncryptData(guardEdit,randomNum);
                                if(encryptStr != null)createRebackJSON(rebackJsonArray,randomNum,encryptStr);
                            }
                            if(rnToNativeData.getLastEncryptData() != null ) createRebackJSON(rebackJsonArray,randomNumArray.get(0),rnToNativeData.getLastEncryptData());
                            // The request's recall key is used as the event name JavaScript
                            // listens on.
                            sendMsgToRN(rebackJsonArray.toString(),rnToNativeData.getRecallKey());

                        } else {
                            secondSplitEditTextView.clear();
                            splitEditTextView.clear();
                            showRepeatUi(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Wraps one key-value pair in its own object and appends it; if put throws, for example on a
     * null key, nothing is appended.
     */
    private void createRebackJSON(JSONArray rebackJSONArray,String key,String value){
        try {
            JSONObject rebackJSON = new JSONObject();
            rebackJSON.put(key,value);
            rebackJSONArray.put(rebackJSON);
        } catch (Exception e) {
        }
    }

    /**
     * Re-keys the field for one random number: the SM2 key pair is set as key type 0 and the
     * random number as the cipher key, before the output is read. Each call also resets encrypt
     * and the PUB_KEY fields to the SM2 values and attaches the logging listener again.
     */
    private void setGuardEditPublicKey(PassGuardEdit passGuardEdit,String randomNum){
        encrypt = 0;
        PUB_KEY = SM2_PUBLIC_KEY;
        PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;
        passGuardEdit.setPublicKey(0, SM2_PUBLIC_KEY, SM2_PUBLIC_KEY_SIG);
        //设置加密因子
        passGuardEdit.setCipherKey(randomNum);
        //设置输入文本变化的监听器
        passGuardEdit.setInputChangeAction(inputAction);
    }

    private int getWindowHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sends nothing when getOutput3 is 0, so JavaScript then gets no event. Otherwise each random
     * number maps to its ciphertext in one object: randoms [r1, r2] give {"r1":c1,"r2":c2}. A
     * duplicate random overwrites its earlier pair, a null ciphertext is left out, and an empty
     * list sends {}. An exception is printed and stops the send.
     */
    private void encrypt(PassGuardEdit guardEdit,RnToNativeData rnToNativeData) {
        if(guardEdit==null||guardEdit.getOutput3()==0){
            return;
        }
        try {
            String randomNum;

            /*  回调js 流程*/
            List<String> randomNumArray = rnToNativeData.getRandomNum();
            JSONObject rebackJsonObj = new JSONObject();
            for (int i=0;i<randomNumArray.size();i++){
                randomNum = randomNumArray.get(i);
                String encryptStr=getEncryptData(guardEdit,randomNum);
                if(encryptStr != null)createRebackJSON(rebackJsonObj,randomNum,encryptStr);
            }
            sendMsgToRN(rebackJsonObj.toString(),rnToNativeData.getRecallKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-keys first, so every call uses the given random number rather than the one set by an
     * earlier call.
     */
    private String getEncryptData(PassGuardEdit passGuardEdit, String randomNum) {
        setGuardEditPublicKey(passGuardEdit,randomNum);

        return passGuardEdit.getOutput1();
    }

    /**
     * Builds {"rebackKey":…,"encryptStr":…} as a string, and returns an empty string if a put
     * throws.
     */
    private String createRebackJSON(String encryptStr,String rebackKey){
        JSONObject rebackJSONObj = new JSONObject();
        try {
            rebackJSONObj.put("rebackKey",rebackKey);
            rebackJSONObj.put("encryptStr",encryptStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
       return rebackJSONObj.toString();
    }

    /**
     * Adds the pair to the given object, replacing any earlier value under the same key; a put
     * failure is ignored.
     */
    private void createRebackJSON(JSONObject rebackJSONObj,String key,String value) {
        try {
            rebackJSONObj.put(key,value);
        } catch (Exception e) {
        }
    }

    /*键盘输入发生改变时的回调，只记录日志*/
    final textChangeAction inputAction = new textChangeAction(){
        @Override
        public void doActionFunction(SipEditText.TextChangeType textType, int beforeLength, int nowLength) {
            Log.i("tag", "KeyBoard input changed: " + textType.name() + " before: " + beforeLength + " after: " + nowLength);
        }
    };

    /*回调js*/
    public void sendMsgToRN(String listRandom, String recallKey) {
        Log.e("---", "sendMsgToRN");
        // Emits through the React context held in FaceModule.myContext, not
        // AndroidMethodsModule.mReactContext. The payload string is passed unchanged, with
        // recallKey as the event name.
        FaceModule.myContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(recallKey, listRandom);
    }

    /**
     * Called by the bridge module with a message from JavaScript, which is shown in tv_re_enter.
     */
    public void reEnterPsw(String text){
        // Clears only the first field, its cryptor and its once-per-entry length, so a new entry
        // is handled; the error text stays visible until the screen is rebuilt.
        splitEditTextView.clear();
        inputLength = 0;
        tv_re_enter.setVisibility(View.VISIBLE);
        tv_re_enter.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the bridge module's null checks skip their calls once this screen is gone.
        inputPwdActivity = null;
    }
}
