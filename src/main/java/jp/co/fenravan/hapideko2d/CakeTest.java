/*
 * Runs a full-screen landscape activity that shows a CakeRenderer in a GLSurfaceView, with a back
 * button and a seek bar overlaid. The stereo depth is read from the "HPDPREF" preferences when the
 * activity is created, pushed to the renderer whenever the user moves the bar, and written back
 * when the back button is clicked. That button is the exit path here, because hardware Back,
 * Camera and Search key presses are swallowed. setup3DEntity places the cake base using the sponge
 * color held by CakeFile.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.fenravan.hapideko2dfree.R;

public class CakeTest extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The cake base position; the camera focus sits 10 units below it on the y axis.
     */
    static final float basePosX = 0, basePosY = -35, basePosZ = -350.0f;

	/** stereo 3D support flag */
	protected boolean bStereo3DSupport;

	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT; 
	public static final int FP = LinearLayout.LayoutParams.FILL_PARENT; 


	ImageButton btnBack;
    private SeekBar seekBar;

	
    HPDRelativeLayout mRelativeLayout;
    private GLSurfaceView glSurfaceView;	
    private CakeRenderer cakeRenderer;   	

    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Always false here, so the renderer is set up for mono rendering.
        bStereo3DSupport = false;
        
        // requestWindowFeature must run before setContentView, which this ordering keeps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        cakeRenderer = new CakeRenderer(this);
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(cakeRenderer);
        cakeRenderer.setStereo3DEnable(bStereo3DSupport);

        mRelativeLayout = new HPDRelativeLayout(this);
        setContentView(mRelativeLayout);

        
        //for 3D
        final int idGLSurfaceView = 1;
        // The button and the seek bar below use this id in their layout rules, so both are aligned
        // to the GL view's bottom edge.
        glSurfaceView.setId(idGLSurfaceView);
        mRelativeLayout.addView(glSurfaceView, new RelativeLayout.LayoutParams(WC, WC));


        
        
        btnBack = new ImageButton(this);
        btnBack.setImageResource(R.drawable.btn_back);
        btnBack.setPadding(0, 0, 0, 0);
        btnBack.setOnClickListener(this);
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, idGLSurfaceView);  
        lp.addRule(RelativeLayout.ALIGN_LEFT, idGLSurfaceView);
        lp.setMargins(10,10,10,10);        
        mRelativeLayout.addView(btnBack, lp);
        

        SharedPreferences pref = getSharedPreferences("HPDPREF", Context.MODE_PRIVATE);
        // Falls back to 0.7 when no depth has been saved yet; the same key is written in onClick.
        stereoDepthValue = pref.getFloat("stere3d_depth_user", 0.7f);
        cakeRenderer.setStereo3DUserDepth(stereoDepthValue);

        
        
        
        seekBar = new SeekBar(this);
        

        seekBar.setMax(100);
        
        // Maps the 0.0 to 1.0 depth onto the 0 to 100 bar; the cast drops any fraction, and
        // onProgressChanged divides by 100 to go back.
        seekBar.setProgress((int) (stereoDepthValue * 100.0F));

        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_2));
        seekBar.setThumb(getResources().getDrawable(R.drawable.point_2));
        seekBar.setThumbOffset(-32);
        
        seekBar.setOnSeekBarChangeListener(this);

        // Fixed 480 by 120 pixel size, centered horizontally on the bottom of the GL view.
        lp = new RelativeLayout.LayoutParams(480, 120);
        lp.setMargins(10,10,10,10);

        lp.addRule(RelativeLayout.ALIGN_BOTTOM, idGLSurfaceView);        
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mRelativeLayout.addView(seekBar, lp);
        
        
        
        
        // The cake base entity is configured before the renderer sets up its background entities.
        setup3DEntity();
        cakeRenderer.setupBGEntity();
        
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	// The GL view's render thread is paused and resumed with the activity.
    	glSurfaceView.onResume();
    }

    @Override
    protected void onPause(){
    	super.onPause();
    	glSurfaceView.onPause();
    }
   
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Any orientation other than landscape stops drawing on both the renderer and the layout;
        // landscape turns it back on.
        if( newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            //縦時のレイアウト
            cakeRenderer.drawEnable = false;
            mRelativeLayout.setDrawEnable(false);
        } else {
            //横時のレイアウト
            cakeRenderer.drawEnable = true;
            mRelativeLayout.setDrawEnable(true);
        }
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN for these three keys is consumed. Other actions and other keys go to
		// the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
		

    /**
     * The sponge color index picks one of three base models, so a value outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    void setup3DEntity(){
		
		
    	//cake base models per sponge color
		final String[] modelNames = { "base/sponge", "base/sponge2", "base/sponge3" };

        int i;
        
    	i = CakeFile.getInstance().getSpongeColor();

    	Entity3D entity = cakeRenderer.getCakeBaseEntity(0);
    	entity.setModel(ResourceTable.getInstance().getModel(modelNames[i]));
    	entity.setPosition(basePosX, basePosY, basePosZ);
    	entity.setActive(true);
    	cakeRenderer.setCameraFocus(0.0f, basePosY-10.0f, basePosZ);

    	


    	//ring of test decorations around the cake base
    	{
    		Entity3D ent;
    		// Sixteen positions are spaced 22.5 degrees apart on a circle of radius 80 around the
    		// base. Odd indexes get cream and even ones strawberry. For example, i = 4 gives an
    		// angle of π/2, so x = 0 and z = 80, which places it at (0, -35, -270).
    		double theta = 2.0 * Math.PI / 16.0;
    		float x, z;
    		float r = 80.0f;
    		
    		for (i=0; i<16; ++i){
    			 ent = new Entity3D();
    			
    			 x = (float) Math.cos(theta*i) * r;
    			 z = (float) Math.sin(theta*i) * r;
    			 
    			 if ((i%2) != 0){
    				 ent.setModel(ResourceTable.getInstance().getModel("deco/cream"));
    			 }else{
    				 ent.setModel(ResourceTable.getInstance().getModel("deco/strawberry"));
    			 }
    			 
    			 ent.setPosition(basePosX+x, basePosY, basePosZ+z);
    			 ent.setActive(true);
    		}
    	}
    }	
    
   
	
    @Override
    public void onClick(View v) {

    	// The select sound plays for every click, before the source view is checked.
    	SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);

    	
    	if (v == btnBack){

    		// The depth is saved with a synchronous commit before leaving. finish() only asks for
    		// the activity to close, so the fade-out and hiding below still run.
    		SharedPreferences pref = getSharedPreferences("HPDPREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("stere3d_depth_user", stereoDepthValue);
            editor.commit();
    		finish();
    		cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
    		btnBack.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Kept in the range 0.0 to 1.0, in steps of 0.01 set by the bar.
     */
    float stereoDepthValue;
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// Only user drags update the renderer; the setProgress call in onCreate is skipped here
    	// because the depth was already applied there.
    	if (fromUser){
    		stereoDepthValue =  progress / 100.0f;
    		cakeRenderer.setStereo3DUserDepth(stereoDepthValue);
    		HPDLog.i("HPDECO", "stereoDepthValue:"+stereoDepthValue);
    	}
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


    
    
}
