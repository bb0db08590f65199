/*
 * Base activity that draws a custom title bar (left button, label, right button) above a body area
 * into which subclasses inflate their layouts. onCreate builds this frame and paints the title
 * background with a DrawableGenerator gradient as wide as the display. Subclasses must therefore
 * call super.onCreate before setContentView or any title method. The handler lets code post
 * progress dialog show and dismiss messages to the thread that created the activity.
 */
package com.solvimex.android.modules.custom.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

public class CustomWindow extends Activity {
	
	protected Button btnTitleLeft;
	protected ImageButton btnTitleRight;
	protected TextView lblTitle;
	protected RelativeLayout flBodyContainer, rlTitleContainer;
	/**
	 * Not created here; both handler messages do nothing while it is null.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Height of the title gradient bitmap, in raw pixels rather than dp.
	 */
	private final int titleSize = 50;
	protected Drawable titleGradientDrawable; 
	DrawableGenerator titleDrawableGenerator;
	
	protected final String TAG = "CustomWindow";
	public static final int SHOW_PROGRESS_DIALOG = 0, DISMISS_PROGRESS_DIALOG = 1;
	
	/**
	 * Created when the activity is constructed, so it runs on that thread's looper. Send it
	 * SHOW_PROGRESS_DIALOG or DISMISS_PROGRESS_DIALOG from any thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SHOW_PROGRESS_DIALOG:
				if (progressDialog != null) progressDialog.show();
				break;
				
			case DISMISS_PROGRESS_DIALOG:
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} 
					catch (Exception e) {}
				}
				break;
			}
		}		
	};
	
	private DrawableGenerator.ColorScheme color = DrawableGenerator.ColorScheme.RED;

    public CustomWindow() {
    	super();
    }
    
    /**
     * Lets a subclass pick a scheme by calling super(color). The system builds activities through
     * the no-argument constructor, which keeps RED.
     */
    public CustomWindow(DrawableGenerator.ColorScheme color) {
    	super();
    	this.color = color;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Calls the inherited version because this class's own setContentView inflates into
        // R.id.body, which does not exist until this layout has been set.
        super.setContentView(R.layout.custom_layout);

        rlTitleContainer = (RelativeLayout) findViewById(R.id.title_container);
        flBodyContainer  = (RelativeLayout) findViewById(R.id.body);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (ImageButton) findViewById(R.id.btnTitleRight);
        
		// Only BLACK changes the button backgrounds; every other scheme keeps those from the
		// layout.
		switch (color) {
		case BLACK:
	        btnTitleLeft.setBackgroundResource(R.drawable.iphone_button_black);
	        btnTitleRight.setBackgroundResource(R.drawable.iphone_button_black);
			break;
		}
		
        btnTitleLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        titleDrawableGenerator = new DrawableGenerator(
			DrawableGenerator.ViewType.TITLEBAR,
			color, 
			getWindowManager().getDefaultDisplay().getWidth(),
			titleSize);
        
        Log.d(TAG, "Button Dimensions: "+btnTitleLeft.getWidth()+" x "+btnTitleLeft.getHeight());
        
		titleGradientDrawable = titleDrawableGenerator.generateDrawable(getResources());

		rlTitleContainer.setBackgroundDrawable(titleGradientDrawable);
		
		 // Set the max width of the title to fit between two title buttons
        float leftRightButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, getResources().getDisplayMetrics());
        // Leaves 82 dp for each title button. For example, a 480-pixel display at density 1.5
        // gives 480 - 2×123 = 234 pixels for the label.
        lblTitle.setMaxWidth((int)(getWindowManager().getDefaultDisplay().getWidth()-2*leftRightButtonWidth));
		
        // A value of -1 means no header text colour is configured.
        if (Params.headerColor != -1) lblTitle.setTextColor(Params.headerColor);
    }
    
	/**
	 * Adds the layout to the body container instead of replacing the window content, so the title
	 * bar stays. This works only after onCreate has set the frame.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater li = 
			(LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		li.inflate(layoutResID, (ViewGroup) findViewById(R.id.body), true);
	}
	
	public void setTitle(int resId) {
		// The int form also sets the activity's own title, while the String form below changes
		// only the label.
		super.setTitle(resId);
		lblTitle.setText(getResources().getString(resId));
	}
	
	public void setTitle(String str) {
		lblTitle.setText(str);
	}
	
	public void hideTitleRightButton() {
		btnTitleRight.setVisibility(View.GONE);
	}
	
	public void hideTitleLeftButton() {
		btnTitleLeft.setVisibility(View.GONE);
	}
}
