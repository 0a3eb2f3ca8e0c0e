/*
 * Runs the second entry of a six-digit password for a React Native flow and checks it against the
 * first entry. onCreate reads a RnToNativeData extra, fills the header, and wires a PassGuardEdit
 * split field whose text watcher fires once per full entry. On a match, the entry is encrypted
 * once per random number with the SM2 key pair, and the JSON array is emitted to React Native
 * under the recall key. On a mismatch the activity closes. The static self-reference lets other
 * code call reEnterPsw, and onDestroy clears it.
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
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.FaceModule;
import com.talvavel.skjclient.bank.SplitEditTextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputPwdAgainActivity extends AppCompatActivity {

    //标题
    private TextView tv_title;
    //内容
    private TextView tv_content;
    //重新输入
    private TextView tv_re_enter;
    //返回按钮
    private ImageView iv_back;

    //设置密码
    private SplitEditTextView splitEditTextView;
    //支付
    private LinearLayout ll_pay;
    //创蓄卡交易
    private TextView tv_pay_title;
    //交易金额
    private TextView tv_pay_price;
    //银行名称
    private TextView tv_bankName;
    //付款码
    private ImageView iv_payQRCode;
    private TextView tv_psd_tip;

    /**
     * The SM2 key and its signature are what setGuardEditPublicKey passes for every encryption.
     * The RSA pair below is held but never passed to the field here.
     */
    final String SM2_PUBLIC_KEY ="308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103";
    final String SM2_PUBLIC_KEY_SIG ="94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061";


    final String RSA_PUBLIC_KEY ="30818702818100B9800F6965ECCDD3621E2DF1974FEDF8B8BFCD5ECF58155DCB279CAA8F8838480B6DFC973752CC678C2A291A799927C08CCD7CB31218DB8B3A5A675C4E83B997F7D0479C3692DD53D52B52C61ECEE4708B1C0F2199001DD298A52BBF5750EDED9F03CA05B19E295D84CFB1798E084458E972A506F6629C4B22509713B9C72F5F020103";
    final String RSA_PUBLIC_KEY_SIG ="D244E8214F4EF70CEB26DBD3AE387B5F6EFCBC3396007476E44A0B3A26705B1285A7716A4C05205E3CD0D3B992B3528026E7DEE7FC1850D2957311A00937248EF48EBA9E42896A3A1ED47BC1901F4F8917D2023C28F888C442EFCE242FB0936B0549B3FC83F2A381FADCC430C8AEE7E50F70A0580B745DBBB75FA099C301B02D";

    final String SR64 = "s40404";
    //最后一次输入的密码
    private String lastPsd="";
    /**
     * Set in onCreate and nulled in onDestroy, so it is non-null only while an instance is alive.
     * afterTextChanged closes the activity through it, and outside callers use it to reach
     * reEnterPsw.
     */
    public static InputPwdAgainActivity inputPwdAgainActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputPwdAgainActivity=this;
        setContentView(R.layout.activity_input_pwd);

        tv_content = findViewById(R.id.tv_content);
        tv_re_enter = findViewById(R.id.tv_re_enter);

        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        ll_pay = findViewById(R.id.ll_pay);
        tv_pay_title = findViewById(R.id.tv_pay_title);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_bankName = findViewById(R.id.tv_bankName);
        iv_payQRCode = findViewById(R.id.iv_payQRCode);
        tv_psd_tip=findViewById(R.id.tv_psd_tip);

        // getExtras() returns null when the intent carries no extras, so launching without the
        // RNTONATIVEDATA bundle throws here.
        RnToNativeData rnToNativeData = (RnToNativeData) getIntent().getExtras().get("RNTONATIVEDATA");
        lastPsd=rnToNativeData.getLastPsd();
        // The second content line is optional; if the list has fewer than two items, the exception
        // is swallowed and tv_content keeps its layout text.
        try{
            tv_content.setText(rnToNativeData.getContent().get(1));
        }catch (Exception e){
        }
        // Whatever the type, the plain content and tip are shown and the payment block is hidden.
        tv_content.setVisibility(View.VISIBLE);
        tv_psd_tip.setVisibility(View.VISIBLE);
        ll_pay.setVisibility(View.GONE);
        tv_title.setText(rnToNativeData.getTitle());

        splitEditTextView = findViewById(R.id.splitEdit);

        initGuardEdit(splitEditTextView, rnToNativeData);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 延迟弹出安全键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splitEditTextView.showSecurityKeyBoard(); // 打开软键盘
            }
        }, 200);
    }


    /**
     * For the pay type it shows the payment block, using the first content line, amount, bank name
     * and a QR bitmap decoded from Base64. The default type only sets the first content line, and
     * any other type changes nothing.
     */
    private void checkType(RnToNativeData rnToNativeData) {
        if(rnToNativeData.getType().equals(getString(R.string.str_pay))){
            tv_content.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            tv_pay_title.setText(rnToNativeData.getContent().get(0));
            tv_pay_price.setText(rnToNativeData.getMoney());
            tv_bankName.setText(rnToNativeData.getBankName());
            // BitmapFactory returns null for bytes it cannot decode, which leaves the QR view
            // empty.
            byte[] bytes = Base64.decode(rnToNativeData.getBase64Img(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            iv_payQRCode.setImageBitmap(bitmap);
        }else if(rnToNativeData.getType().equals(getString(R.string.str_default))){
            tv_content.setText(rnToNativeData.getContent().get(0));
        }
    }
    /**
     * Length of the entry already acted on; 0 means the current entry has not been processed.
     */
    int inputLength = 0;

    /**
     * The keyboard is initialised and then stopped, so it appears only when onCreate's delayed
     * showSecurityKeyBoard runs. All of the check-and-send flow lives in the text watcher below.
     */
    private void initGuardEdit(final PassGuardEdit guardEdit, final RnToNativeData rnToNativeData) {
        // 指定密码输入框可用数字小键盘
        guardEdit.useNumberPad(true);
        guardEdit.initPassGuardKeyBoard();
        guardEdit.StopPassGuardKeyBoard();
        guardEdit.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Space from the field's bottom edge to the screen bottom, e.g. a 1920 px
                        // screen with the field at y=1000 and 120 px tall gives 800. The value is
                        // computed but not passed on.
                        int[] location = new int[2];
                        guardEdit.getLocationOnScreen(location);
                        int mPopHeight = getWindowHeight() - (location[1] + guardEdit.getHeight());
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

                // Logging only; the real handling is in afterTextChanged.
                if (s.length() == 6) {
                    Log.e("8888888  : ", "再次输入 ：" + s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {

                    // afterTextChanged can fire more than once at length 6, and this guard stops a
                    // second encrypt and send. reEnterPsw resets it for a new entry.
                    if (s.length() == inputLength) {
                        return;
                    }
                    inputLength = s.length();

                    // Compared with lastPsd from the first entry, e.g. "123456" against "123455"
                    // fails and the activity finishes without sending anything.
                    if(guardEdit.getText().toString().equals(lastPsd)){
                        encrypt(guardEdit,rnToNativeData);
                    }else{
                        inputPwdAgainActivity.finish();
                    }


                }
            }

        });
    }


    /**
     * encrypt starts at 1 and becomes 0 on the first key setup; the PUB_KEY pair is reset to the
     * SM2 constants each time.
     */
    int encrypt = 1;
    String PUB_KEY = SM2_PUBLIC_KEY;
    String PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;

    /**
     * Sets the cipher key to one random number, reloads the SM2 key with type 0, and re-registers
     * the input listener. It must run before getOutput1 so that the output is produced under this
     * key.
     */
    private void setGuardEditPublicKey(PassGuardEdit guardEdit, String key) {
        encrypt = 0;
        PUB_KEY = SM2_PUBLIC_KEY;
        PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;

        guardEdit.setPublicKey(0, SM2_PUBLIC_KEY, SM2_PUBLIC_KEY_SIG);
        guardEdit.setCipherKey(key);
        guardEdit.setInputChangeAction(inputAction);

    }

    private int getWindowHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Sends nothing if the field is null or getOutput3() returns 0. Each random number yields one
     * object keyed by that number, and null outputs are skipped. With random numbers ["a","b"] and
     * lastEncryptData "X" the array is [{"a":ea},{"b":eb},{"a":"X"}], so a key can repeat. An
     * empty random list with lastEncryptData makes data.get(0) throw; the exception is printed and
     * nothing is sent.
     */
    private void encrypt(PassGuardEdit guardEdit,RnToNativeData rnToNativeData) {
        if (guardEdit == null) {
            return;
        }
        if (guardEdit.getOutput3() == 0) {
            return;
        }
        try {
            List<String> data = rnToNativeData.getRandomNum();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                String result = getEncryptData(guardEdit,data.get(i));
                if(result != null){
                    createRebackJSON(jsonArray,data.get(i),result);
                }
            }

            if(rnToNativeData.getLastEncryptData()!=null){
                createRebackJSON(jsonArray,data.get(0),rnToNativeData.getLastEncryptData());
            }
            sendMsgToRN(jsonArray.toString(), rnToNativeData.getRecallKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: the key is set first, so getOutput1 reflects it.
     */
    private String getEncryptData(PassGuardEdit guardEdit, String key) {
        setGuardEditPublicKey(guardEdit, key);
        return guardEdit.getOutput1();
    }

    /**
     * Single-object form with fixed field names; it returns "" if JSON building fails.
     */
    private String createRebackJSON(String randomNum, String encryptData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rebackKey", randomNum);
            jsonObject.put("encryptStr", encryptData);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The random number itself is the object key; any exception drops this entry without notice.
     */
    private void createRebackJSON(JSONArray jsonArray, String randomNum, String encryptData){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(randomNum,encryptData);
            jsonArray.put(jsonObject);
        }catch (Exception e){

        }

    }


    /**
     * Emits msg as a device event named key to the JS side. FaceModule.myContext must already be
     * set, or this throws.
     */
    public void sendMsgToRN(String msg, String key) {
        FaceModule.myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(key, msg);
    }

    /**
     * Receives each keyboard change with its type and before/after lengths and only logs them.
     */
    final textChangeAction inputAction = new textChangeAction() {

        @Override
        public void doActionFunction(SipEditText.TextChangeType type, int beforeLength, int nowLength) {
            // 此回调为监听用户输入内容变化
            Log.i("tag", "KeyBoard input changed: " + type.name() + " before: " + beforeLength + " after: " + nowLength);
        }
    };

    /**
     * Clears the field (text, cryptor and the once-per-entry length) and shows the given message,
     * for the case where React Native rejects the password.
     */
    public void reEnterPsw(String content){
        splitEditTextView.clear();
        inputLength = 0;
        // Nothing in this activity hides the message again once it is shown.
        tv_re_enter.setVisibility(View.VISIBLE);
        tv_re_enter.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so callers cannot reach a destroyed instance.
        inputPwdAgainActivity=null;
    }
}
