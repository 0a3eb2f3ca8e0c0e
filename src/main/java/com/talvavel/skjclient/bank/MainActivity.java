/*
 * A test screen for three PassGuardEdit password fields, with buttons to set up, encrypt,
 * strength-check, clear and compare their input. onCreate finds the views, attaches click
 * listeners and then calls initGuardEdit on each field. initGuardEdit reads the current checkbox,
 * radio and text settings into a field and calls setGuardEditPublicKey, which picks the key pair,
 * before initPassGuardKeyBoard. The fields encrypt, PUB_KEY and PUB_KEY_SIG are shared and
 * rewritten on every init, so a field's key pair follows the radio button as it was when that
 * field was last set up. Results appear in resultOutput or resultLevel.
 */
package com.talvavel.skjclient.bank;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;
import cn.cmbc.passguard.textChangeAction;

import com.lorvatix.mobile.cmbc.sipcryptor.CodeException;
import com.lorvatix.mobile.cmbc.sipedit.SipEditText;
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.Fragment.DemoDialogFragment;

public class MainActivity extends BaseActivityWithMLog {
	/**
	 * These options are read only inside initGuardEdit, so changing one affects a field only after
	 * that field's Init button is pressed.
	 */
	CheckBox checkEncrypt, checkButtonPress, checkShowPwd, checkOutside,checkBlankSpace,checkSpaceKeyImage,checkSymbolKeyboard;
	RadioButton rbEncryptRSA;
	/**
	 * guardEdit2 and guardEdit3 are the pair that buttonEqual compares; only guardEdit1 is
	 * switched to the number pad.
	 */
	PassGuardEdit guardEdit1, guardEdit2, guardEdit3;
    // 以下是与密码控件沟通的公钥
	
	final String SM2_PUBLIC_KEY = "8977f7dde478430bab076858accb13f3"
			+ "ffa9d9c0ebb637bc4cd22334e2688d76"
			+ "a62797fd875605cd0e3a94d3efba3139"
			+ "945c94e58e73c9e1a90085aa46846a62";
	final String SM2_PUBLIC_KEY_SIG = "5C06686C0962ADD22B54E7FA70DA3C9FCBCD316BC34A158880BEEA71D081654A"
			+ "B08B1644F2CDE574F61F6F0D2A9D8DE8E551402666C5433C3A6199C65890E546" 
			+ "C662B9DF8B4777AA63C786213C5C84EE67D8F5D69292ACC64F04595CC4DFAFE9"
			+ "740EC1607D358D30E89E5DF8DB5C8C1381B0C8CB3686FEC35A6D0723562BEB9B";
	final String RSA_PUBLIC_KEY = "30818902818100AC681DBF90C8C2DE37EECB315B43058A6A5C7DCF40E21AE492D"
            + "CC48C1AD3506EC07F71DB23074D3B8F44139D731A79874B82F6BCB4D7CD1D9AE21921"
            + "B156759A4D37467E54B5CC60818A5F65F9567FBFC2AACB1FD5F36CE8CF2217FAAEF415"
            + "50F355B7B9D99874CBEA525C223C5F0A4D2736E83514301D96E5A9B7C912CB65E30203010001";
	final String RSA_PUBLIC_KEY_SIG = "65D8C3F3396A4871EE969900FBE0697C413F0B47A2F76AA3873D3942682F7C01"
			+ "582F853589AD557BECEAC7D6B0FADD07005CB17A563A438902D1E7E70BDB4927"
			+ "B9A5FAFF50B42C00183CC3100E486B40409911A253571B067BF27687943361C0"
			+ "1A9F6CAB6480D65D5302FD3A4AF5E919D576CDCFCAD1486A24F65179B32EA845";
	/**
	 * Passed unchanged to setCipherKey for every field in setGuardEditPublicKey.
	 */
	final String SR64 = "s40404";
	
	int encrypt = 1;//密钥类型加密（0: RSA加密，1: SM2加密）
	/**
	 * Starts as the SM2 pair to match encrypt = 1; setGuardEditPublicKey rewrites the type code
	 * and both strings together so they stay in step.
	 */
	String PUB_KEY = SM2_PUBLIC_KEY;
	String PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;
	
    Button buttonInit1, buttonInit2, buttonInit3;
    Button buttonEncrypt1, buttonEncrypt2, buttonEncrypt3;
    Button buttonLevel1, buttonLevel2, buttonLevel3;
    Button buttonClear1, buttonClear2, buttonClear3;
    Button buttonEqual, buttonDialog;
    EditText editMaxLength, editInputRegex, editMatchRegex;

    TextView resultLevel;
    EditText resultOutput;
	
	ScrollView scrollView;
	View containerLayout;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Logs the new window size before each field rebuilds its keyboard for it.
		logWindowWidthHeight();

		// 旋转屏幕，若要重新设置键盘，需要下面的方法
		guardEdit1.resetKeyboardIfConfigurationChanged();
		guardEdit2.resetKeyboardIfConfigurationChanged();
		guardEdit3.resetKeyboardIfConfigurationChanged();
	}

	/**
	 * Reads the default display's metrics and logs width and height under the tag "tag"; it is
	 * only for diagnostics and changes no state.
	 */
	private void logWindowWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Log.d("tag", String.format("Current window size: %d, %d", width, height));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		logWindowWidthHeight();
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		containerLayout = findViewById(R.id.containerLayout);

		checkEncrypt = (CheckBox) findViewById(R.id.check_encrypt);
		checkButtonPress = (CheckBox) findViewById(R.id.check_buttonpress);
		checkOutside = (CheckBox) findViewById(R.id.check_outside);
		checkShowPwd = (CheckBox) findViewById(R.id.check_showpwd);
		checkBlankSpace = (CheckBox) findViewById(R.id.checkBlankSpace);
		checkSpaceKeyImage = (CheckBox) findViewById(R.id.checkSpaceKeyImage);
		checkSymbolKeyboard = (CheckBox) findViewById(R.id.check_symbolkeyboard);
		rbEncryptRSA = (RadioButton)findViewById(R.id.rb_rsa);
		
		editMaxLength = (EditText) findViewById(R.id.edit_maxlength);
		editInputRegex = (EditText) findViewById(R.id.edit_inputregex);
		editMatchRegex = (EditText) findViewById(R.id.edit_matchregex);

        buttonInit1 = (Button) findViewById(R.id.button_init1);
        buttonInit2 = (Button) findViewById(R.id.button_init2);
        buttonInit3 = (Button) findViewById(R.id.button_init3);
        
        buttonEncrypt1 = (Button) findViewById(R.id.button_encrypt1);
        buttonEncrypt2 = (Button) findViewById(R.id.button_encrypt2);
        buttonEncrypt3 = (Button) findViewById(R.id.button_encrypt3);
        
        buttonLevel1 = (Button) findViewById(R.id.button_level1);
        buttonLevel2 = (Button) findViewById(R.id.button_level2);
        buttonLevel3 = (Button) findViewById(R.id.button_level3);

        buttonClear1 = (Button) findViewById(R.id.button_clear1);
        buttonClear2 = (Button) findViewById(R.id.button_clear2);
        buttonClear3 = (Button) findViewById(R.id.button_clear3);

        // The cast requires these layout ids to be PassGuardEdit views, or a ClassCastException is
        // thrown here.
        guardEdit1 = (PassGuardEdit) findViewById(R.id.guardedit1);
        guardEdit2 = (PassGuardEdit) findViewById(R.id.guardedit2);
        guardEdit3 = (PassGuardEdit) findViewById(R.id.guardedit3);
        
        resultLevel = (TextView) findViewById(R.id.result_level);
        resultOutput = (EditText) findViewById(R.id.result_output);
        
        buttonEqual = (Button) findViewById(R.id.equal);
        
        buttonDialog = (Button) findViewById(R.id.dialog);
        
        
        // Each Init button re-runs initGuardEdit on its own field only, so the three fields can
        // end up with different settings and key types.
        buttonInit1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	initGuardEdit(guardEdit1);
            }
        });
        
        buttonInit2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	initGuardEdit(guardEdit2);
            }
        });
        
        buttonInit3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	initGuardEdit(guardEdit3);
            }
        });
        
        buttonEncrypt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Encrypt(guardEdit1);
            }
        });
        
        buttonEncrypt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Encrypt(guardEdit2);
            }
        });
        
        buttonEncrypt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Encrypt(guardEdit3);
            }
        });
        
        buttonLevel1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	PasswordLevel(guardEdit1);
            }
        });
        
        buttonLevel2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	PasswordLevel(guardEdit2);
            }
        });
        
        buttonLevel3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	PasswordLevel(guardEdit3);
            }
        });
        
        // If the field is null the click returns without doing anything.
        buttonClear1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (guardEdit1 == null)
            	{
            		return;
            	}
            	guardEdit1.clear();
            }
        });
        
        buttonClear2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (guardEdit2 == null)
            	{
            		return;
            	}
            	guardEdit2.clear();
            }
        });
        
        buttonClear3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (guardEdit3 == null)
            	{
            		return;
            	}
            	guardEdit3.clear();
            }
        });
        
        // The checks run in order: both fields present, then both non-empty, and only then
        // inputEqualsWith, whose CodeException is shown in resultOutput as its code followed by
        // its message.
        buttonEqual.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (guardEdit2 == null || guardEdit3 == null)
            	{
            		Toast.makeText(MainActivity.this, R.string.equal_suggestion, Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	if (guardEdit2.length() == 0 || guardEdit3.length() == 0)
            	{
            		Toast.makeText(MainActivity.this, R.string.equal_suggestion_input, Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	try 
            	{
            		if (guardEdit2.inputEqualsWith(guardEdit3))
            		{
            			Toast.makeText(MainActivity.this, R.string.is_equal, Toast.LENGTH_SHORT).show();
            		}
            		else
            		{
            			Toast.makeText(MainActivity.this, R.string.is_not_equal, Toast.LENGTH_SHORT).show();
            		}
            	}
            	catch (CodeException e)
            	{
	            	setResultText(e.getCode() + " " + e.getLocalizedMessage());
            	}
            }
        });
        
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Moves focus to the container first, so that no password field holds focus while
            	// the dialog is shown.
            	containerLayout.requestFocus();
            	new DemoDialogFragment().show(getFragmentManager(), "dialog");
            }
        });
        
        // This is set before guardEdit1's first initGuardEdit, which ends in
        // initPassGuardKeyBoard.
        guardEdit1.useNumberPad(true);
        // The first set-up uses whatever the checkboxes, radio button and text fields hold in the
        // layout when it is created.
        initGuardEdit(guardEdit1);
        initGuardEdit(guardEdit2);
        initGuardEdit(guardEdit3);

	}
	
	private void setResultText(String result)
	{
		resultOutput.setText(result);
	}
	
	/**
	 * If rbEncryptRSA is checked the choice is encrypt = 0 with the RSA key and signature;
	 * otherwise it is encrypt = 1 with the SM2 pair. The choice is written to the shared fields
	 * and then passed to the given field.
	 */
	private void setGuardEditPublicKey(PassGuardEdit guardEdit) {
        // 设置公钥
		if(rbEncryptRSA.isChecked()){
			encrypt = 0;
			PUB_KEY = RSA_PUBLIC_KEY;
			PUB_KEY_SIG = RSA_PUBLIC_KEY_SIG;
		}else{
			encrypt = 1;
			PUB_KEY = SM2_PUBLIC_KEY;
			PUB_KEY_SIG = SM2_PUBLIC_KEY_SIG;
		}
        // The same inputAction instance is registered on every field, so its log lines do not say
        // which field changed.
        guardEdit.setPublicKey(encrypt,PUB_KEY,PUB_KEY_SIG);
        // 设置会话密钥
        guardEdit.setCipherKey(SR64);
        
        // 设置输入变化监听
        guardEdit.setInputChangeAction(inputAction);
	}
	
	/**
	 * Settings are applied in this order: display and input options, then length and regex limits,
	 * then keys, then initPassGuardKeyBoard, and finally the keyboard show and hide callbacks.
	 */
	private void initGuardEdit(PassGuardEdit guardEdit) {
		guardEdit.setEncrypt(checkEncrypt.isChecked());
		guardEdit.setButtonPress(checkButtonPress.isChecked());
		guardEdit.setShowPassword(checkShowPwd.isChecked());
		guardEdit.setWatchOutside(checkOutside.isChecked());
		guardEdit.setSymbolKeyboardDisplay(checkSymbolKeyboard.isChecked());
		guardEdit.setIsBlankSpace(checkBlankSpace.isChecked());
		if(checkSpaceKeyImage.isChecked() ){
			// The logo bitmap is decoded again on every init in which the option is checked.
			Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.full_logo);
			guardEdit.setSpaceKeyImage(new BitmapDrawable(this.getResources(), bitMap));
		}
		Editable text = editMaxLength.getText();
		try {
			// For example "12" gives 12, while empty or non-numeric text throws
			// NumberFormatException and falls back to 100. A negative value such as "-5" parses
			// and is passed on as it is.
			guardEdit.setMaxLength(Integer.parseInt(text.toString()));
		} catch (NumberFormatException e) {
			// 如果无法正常设置MaxLength，则指定其为100
			guardEdit.setMaxLength(100);
		}

		text = editInputRegex.getText();
		// An empty field is passed as null rather than as an empty pattern.
		guardEdit.setInputRegex(text.length() == 0 ? null : text.toString());
		
		text = editMatchRegex.getText();
		guardEdit.setMatchRegex(text.length() == 0 ? null : text.toString());

		
		// Keys and the listener are set before initPassGuardKeyBoard builds the keyboard.
		setGuardEditPublicKey(guardEdit);
		
		guardEdit.initPassGuardKeyBoard();

		// With the outside option checked, the keyboard is stopped straight after it is built.
		if (checkOutside.isChecked()) {
			guardEdit.StopPassGuardKeyBoard();
		}
		// Once the keyboard is shown, this waits 16 ms and then scrolls just far enough to lift
		// the field's bottom edge above the keyboard's top edge.
		guardEdit.setKeyBoardShowAction(new doAction()
		{
			@Override
			public void doActionFunction() 
			{
				// 弹出键盘后，将其显示在可视区域
				// 延迟16毫秒后再计算位置
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// 求输入框在屏幕上的位置
						int[] location = new int[2];
						guardEdit.getLocationOnScreen(location);
						int guardEditBottom = location[1] + guardEdit.getHeight();	// 输入框底部
						// Both values are in screen pixels. For example, a field bottom at 1500
						// with window height 1920 and keyboard height 600 gives a keyboard top of
						// 1320, so the view scrolls down by 180; a bottom at or above 1320 causes
						// no scroll.
						int keyBoardTop = getWindowHeight() - guardEdit.getKeyBoardHeight();	// 键盘顶部
						if (guardEditBottom > keyBoardTop)
						{
							int delta = guardEditBottom - keyBoardTop;
							scrollView.scrollBy(0, delta);
						}
					}
				}, 16);
			}
		});
		// Hiding the keyboard does not undo the scroll done when it was shown.
		guardEdit.setKeyBoardHideAction(new doAction()
		{
			@Override
			public void doActionFunction() 
			{
				/* NOOP */
			}
		});
	}

	/**
	 * A getOutput3() of 0 counts as empty input here. Otherwise the text from getOutput1 is logged
	 * and shown with a prefix, and a null result is reported instead.
	 */
	private void Encrypt(PassGuardEdit guardEdit) {
		if (guardEdit == null || guardEdit.getOutput3() == 0) {
			resultOutput.setText("input is empty");
			return;
		}
		// 获取密码控件加密密文
		String encryptStr = guardEdit.getOutput1();
		if (encryptStr != null) {
			Log.i("tag", encryptStr);
			resultOutput.setText("加密结果：" + encryptStr);
		}
		else {
			resultOutput.setText("encrypt data is null");
		}
	}

	/**
	 * Uses the same emptiness test as Encrypt. It reads two level arrays, using indices 0 and 1 of
	 * each, plus the input length, the match result, the keyboard height and the version, and
	 * shows them all as multi-line text in resultLevel.
	 */
	private void PasswordLevel(PassGuardEdit guardEdit) {
		if (guardEdit == null || guardEdit.getOutput3() == 0) {
			resultLevel.setText("input is empty");
			return;
		}
		// 获取密码强度等级
		int[] passArr = guardEdit.getPassLevel();
		
		int inputLength = guardEdit.getOutput3();
		
		boolean match = guardEdit.checkMatch();
		
		int keyBoardHeight = guardEdit.getKeyBoardHeight();
		
		// 获取密码强度
		int[] passLevel = guardEdit.checkPasswordStrength();
		String passwordLevelText = "字符组成: " + passArr[0] + "弱密码: " + passArr[1]
								+ "\n密码强度: 字符组成:" + passLevel[0] + " 弱密码:" + passLevel[1]
								+ "\n输入长度: " + inputLength + "\n正则匹配: " + match
								+ "\n高度: " + keyBoardHeight + "\n版本: " + PassGuardEdit.getVersion();
		resultLevel.setText(passwordLevelText);
	}
	
	/**
	 * Uses the resource display metrics, which are also what the scroll step compares against
	 * getLocationOnScreen coordinates.
	 */
	private int getWindowHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	/**
	 * A single shared listener that logs the change type name and the lengths before and after
	 * each change to a field's input.
	 */
	final textChangeAction inputAction = new textChangeAction()
	{
		@Override
		public void doActionFunction(SipEditText.TextChangeType type, int beforeLength, int nowLength) 
		{
			Log.i("tag", "KeyBoard input changed: " + type.name() + " before: " + beforeLength + " after: " + nowLength);
		}
	};
}
