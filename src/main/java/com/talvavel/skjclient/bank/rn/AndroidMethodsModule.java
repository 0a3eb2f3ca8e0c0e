/*
 * Exposes native methods to JavaScript under the module name NativeMethodsModule. One method
 * parses a JSON request and opens the password screen with it. The other two act on whichever
 * password screens are alive, through those screens' static instance fields. The constructor
 * stores the bridge context in a static field that the launch method needs, so a module must exist
 * before any call, and each method only prints what it catches.
 */
package com.talvavel.skjclient.bank.rn;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *  RN调原生的方法
 * */
public class AndroidMethodsModule extends ReactContextBaseJavaModule {

    /**
     * Shared and static, so each new module instance overwrites it; it is the context the password
     * screen is started from.
     */
    public static ReactApplicationContext mReactContext;

    public AndroidMethodsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        AndroidMethodsModule.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "NativeMethodsModule";   //JS端使用的模块名
    }

    /**
     * title and type are required, so if either is missing getString throws, the exception is
     * printed and no screen opens; the other top-level keys default to an empty string. Each
     * content or random item must carry contentStr or randomStr. For example, content
     * [{"contentStr":"a"},{"contentStr":"b"}] gives the list [a, b], in array order.
     */
    @ReactMethod
    public void rnToNativePromise(String jsonStr ) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String title= jsonObject.getString("title");
            String type= jsonObject.getString("type");
            String money= jsonObject.has("money")?jsonObject.getString("money"):"";
            String bankName= jsonObject.has("bankName")?jsonObject.getString("bankName"):"";
            String recallKey= jsonObject.has("uniqueKey")?jsonObject.getString("uniqueKey"):"";   //	回调用的key
            String base64Img= jsonObject.has("base64Img")?jsonObject.getString("base64Img"):"";


            List<String> content = new ArrayList<>();
            if(jsonObject.has("content")){
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject o = jsonArray.getJSONObject(i);
                    content.add(o.getString("contentStr"));
                }
            }

            List<String> randomNum = new ArrayList<>();
            if(jsonObject.has("random")){
                JSONArray jsonArray = jsonObject.getJSONArray("random");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject o = jsonArray.getJSONObject(i);
                    randomNum.add(o.getString("randomStr"));
                }
            }
            RnToNativeData rnToNativeData = new RnToNativeData(type,title,content,randomNum,recallKey,money,bankName,base64Img);
            // Started from the application context, which needs a new task.
            Intent intent = new Intent(mReactContext, InputPwdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("RNTONATIVEDATA",rnToNativeData);
            mReactContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes both password screens if they exist; either static field is null when that screen
     * was never opened or has been destroyed.
     */
    @ReactMethod
    public void finshInputPwdActivity(){
        try {
            if(InputPwdActivity.inputPwdActivity != null) InputPwdActivity.inputPwdActivity.finish();
            if(InputPwdAgainActivity.inputPwdAgainActivity != null) InputPwdAgainActivity.inputPwdAgainActivity.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Forwards the message to the open first password screen and does nothing when none is open.
     */
    @ReactMethod
    public void reEnterPsw(String msg){
        try {
           if(InputPwdActivity.inputPwdActivity != null) InputPwdActivity.inputPwdActivity.reEnterPsw(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
