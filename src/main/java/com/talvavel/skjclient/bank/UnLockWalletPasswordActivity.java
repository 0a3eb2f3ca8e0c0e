/*
 * Collects a phone number, an SMS verification code and a six-digit password typed on a secure
 * keypad, then returns the code and the encrypted password to the React Native side as a JSON
 * event. The launching intent supplies the phone number, a random value used as the cipher key,
 * and the event name to emit on. Pressing the code button validates the phone number, passes it to
 * a callback held by FaceModule, and starts a 60-second countdown that disables the button. When
 * the password field reaches six characters it is keyed with the fixed public key and the random
 * value, and its output is stored. Submit checks every input, emits the JSON and closes the
 * screen.
 */
package com.talvavel.skjclient.bank;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;
import cn.cmbc.passguard.textChangeAction;

import com.lorvatix.mobile.cmbc.sipedit.SipEditText;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jaeger.library.StatusBarUtil;
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.rn.RnToNativeData;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UnLockWalletPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity context;
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button codeButton;
    private Button submitButton;
    private PassGuardEdit passwordEditText ;
    private ImageButton goBackButton;
    /**
     * Counter shown on the code button; getCode resets it to 60 on each request and each timer
     * tick lowers it by one.
     */
    private int countDownNumber = 60;
    private CountDownTimer countDownTimer;
    private String reCallKey;
    /**
     * Set only when FaceModule had a callback to invoke; checkSubmit refuses to proceed while it
     * is false.
     */
    private boolean codeButtonIsPressed;
    private boolean showPasswordValue = false;
    /**
     * Stays null until the password field first reaches six characters and is encrypted.
     */
    private String encryptData;
    /**
     * Random value from the intent extras, used as the cipher key for the password field.
     */
    private String random;
    private ImageButton showPassword;

    //公钥
    final String SM2_PUBLIC_KEY =
            "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B35504"
                    + "1EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A88900102010"
                    + "3";

    //公钥签名
    final String SM2_PUBLIC_KEY_SIG =
            "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD1484"
                    + "33CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061";
    /**
     * The context field is assigned after init, but every toast that uses it runs from a click
     * handler, which only fires after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.unlock_wallet_password_layout);
        init();
        context = this;
    }

    private void init(){
        //phoneEditText
        phoneEditText = findViewById(R.id.phone_id);
        // The intent must carry extras with phoneNumber, random and reCallKey, and each is cast to
        // String.
        Bundle bundle = getIntent().getExtras();
        String phoneNumber = (String)bundle.get("phoneNumber");
        random = (String)bundle.get("random");
        reCallKey = (String)bundle.get("reCallKey");
        phoneEditText.setText(phoneNumber);

        //codeEditText
        codeEditText = findViewById(R.id.code_id);

        //passwordEditText
        passwordEditText = findViewById(R.id.unlock_splitEdit);

        //codeButton
        codeButton = findViewById(R.id.code_button);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });

        //submitButton
        submitButton = findViewById(R.id.unlock_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        //goBackButton
        goBackButton = findViewById(R.id.button_goBack);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Configures the secure keypad and hooks the six-digit trigger that produces encryptData.
        initGuardEdit(passwordEditText);
    }

    @Override
    public void onClick(View view) {

    }

    private void getCode(){
        if (!isChinesePhoneNumber(phoneEditText.getText().toString())) {
            Toast.makeText(this.context,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a registered callback no code request goes out, but the countdown below still
        // starts and checkSubmit will keep asking for a code.
        Callback code_callback = FaceModule.code_callback;
        if (code_callback != null){
            codeButtonIsPressed = true;
            code_callback.invoke(phoneEditText.getText().toString());
        }
        codeButton.setClickable(false);
        countDownNumber = 60;
        // Runs 60000 ms with a 1000 ms tick, so the label counts down from 59 seconds. onFinish
        // restores the label and clickability wherever the counter stopped.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                countDownNumber--;
                codeButton.setText(countDownNumber+"秒");

            }

            public void onFinish() {
                codeButton.setText("获取验证码");
                codeButton.setClickable(true);
            }
        }.start();
    }

    private void submit(){
        if (checkSubmit()){
            try {
                // The payload carries only the code and encrypted password under the keys
                // message_code and encryptpwd, emitted on the event name from the intent. finish
                // runs only if the JSON was built without error.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message_code",codeEditText.getText().toString());
                jsonObject.put("encryptpwd",encryptData);
                sendMsgToRN(jsonObject.toString(),reCallKey);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: phone format, code requested, code not blank after trimming, password
     * encrypted. The first failure shows its own toast and stops.
     */
    private boolean checkSubmit(){
        if (!isChinesePhoneNumber(phoneEditText.getText().toString())) {
            Toast.makeText(this.context,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!codeButtonIsPressed){
            Toast.makeText(this.context,"请获取验证码",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (codeEditText == null || codeEditText.getText().toString().trim().length() == 0){
            Toast.makeText(this.context,"请填写验证码",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (encryptData == null || encryptData.length() == 0){
            Toast.makeText(this.context,"请输入交易密码",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9. For example,
     * 13800138000 matches, while 12800138000 and +8613800138000 do not.
     */
    public static boolean isChinesePhoneNumber(String phoneNumber) {
        String REGEX_MOBILE = "^1[3456789]\\d{9}$";
        return Pattern.matches(REGEX_MOBILE, phoneNumber);
    }

    /**
     * Full display height in pixels, read from the resource display metrics.
     */
    private int getWindowHeight(){
        Resources res = getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        return displayMetrics.heightPixels;
    }


    /**
     * Logs each keypad change type with the lengths before and after. It is attached every time
     * the field is keyed in setGuardEditPublicKey.
     */
    final textChangeAction inputAction =  new textChangeAction() {
        @Override
        public void doActionFunction(SipEditText.TextChangeType textChangeType, int beforeLength, int nowLength) {
            Log.i("tag", "KeyBoard input changed: " + textChangeType.name() + " before: " + beforeLength + " after: "
                    + nowLength);
        }
    };
    /**
     * Last length seen by the text watcher. It starts at 0 so the first arrival at six characters
     * always encrypts.
     */
    int inputLength = 0;


    /**
     * The keyboard is initialised and then stopped at once, so it is not open when the screen
     * appears.
     */
    private void initGuardEdit(final PassGuardEdit guardEdit) {
        guardEdit.useNumberPad(true);
        guardEdit.setShowPassword(true);
        guardEdit.initPassGuardKeyBoard();
        guardEdit.StopPassGuardKeyBoard();
        guardEdit.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                // Waits 16 ms after the keyboard appears before measuring. With a screen height of
                // 2000, a field top of 1500 and a field height of 100, the gap below the field is
                // 400.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] xy = new int[2];
                        guardEdit.getLocationOnScreen(xy);
                        int y = getWindowHeight();
                        int dest = y - xy[1] - guardEdit.getHeight();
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
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one to five characters just records each length. On the sixth, the length
                // of 6 differs from the stored 5, so it is stored and the field is encrypted.
                if (s.length() != 6)
                {
                    inputLength = s.length();
                    return;
                }
                // inputLength holds the length last seen, so a repeat callback at 6 does not
                // encrypt again, while a new entry after a deletion does.
                if (s.length() == inputLength) {
                    return;
                } else {
                    inputLength = s.length();
                }
                // Keys the field with the intent's random value and then hides the keypad. If this
                // throws, encryptData keeps its previous value.
                try {
                    encryptData = getEncryptData(guardEdit,random);
                    passwordEditText.StopPassGuardKeyBoard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once when getOutput3 reports 0. Otherwise it keys the field once per random
     * number, and stores each non-null result in a JSON object under that number before emitting
     * it on the data's recall key.
     */
    private void encrypt(PassGuardEdit editText, RnToNativeData rnToNativeData)
    {
        if (null != editText)
        {
            if (0 == editText.getOutput3())
            {
                return;
            }
            try {
                List<String> randomNumList = rnToNativeData.getRandomNum();
                JSONObject jsonObjectResult = new JSONObject();
                for (int position = 0; position < randomNumList.size(); position++) {
                    String encryptData = getEncryptData(editText, randomNumList.get(position));
                    if (encryptData != null) {
                        createRebackJSON(jsonObjectResult, randomNumList.get(position), encryptData);
                    }
                }
                sendMsgToRN(jsonObjectResult.toString(),rnToNativeData.getRecallKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cleared to 0 by every call to setGuardEditPublicKey.
     */
    int encrypt = 1;
    //PUBKEY,SIG为输入道具的公钥和签名
    String PUB_KEY = SM2_PUBLIC_KEY,PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;

    /**
     * The field must be keyed before getOutput1 is read, so each call with a different randomNum
     * rebinds the cipher key first.
     */
    private String getEncryptData(PassGuardEdit editText,String randomNum)
    {
        setGuardEditPublicKey(editText,randomNum);
        return editText.getOutput1();
    }

    /**
     * Resets both key fields to the fixed constants on every call and re-attaches inputAction, so
     * repeated keying leaves the same state apart from the cipher key.
     */
    private void setGuardEditPublicKey(PassGuardEdit editText,String randomNum)
    {

        encrypt = 0;
        PUB_KEY = SM2_PUBLIC_KEY;
        PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;
        editText.setPublicKey(0, SM2_PUBLIC_KEY, SM2_PUBLIC_KEY_SIG);
        editText.setCipherKey(randomNum);
        editText.setInputChangeAction(inputAction);
    }

    /**
     * Maps the random value to its result. If put throws, that entry is simply left out of the
     * object.
     */
    private void createRebackJSON(JSONObject jsonObject,String random,String password){
        try {
            jsonObject.put(random,password);
        }catch (Exception e){

        }
    }

    /**
     * Emits the message string as a device event named by recallKey through the React context held
     * in FaceModule.myContext, which must already be set.
     */
    public void sendMsgToRN(String msg,String recallKey){
        Log.e("---","sendMsgToRN");
        FaceModule.myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(recallKey, msg);
    }

    /**
     * Cancelling the countdown stops later ticks from updating the code button after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
