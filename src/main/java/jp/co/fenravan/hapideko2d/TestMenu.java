/*
 * Debug menu for a title-less landscape screen, built entirely in code: onCreate puts a heading
 * and five numbered buttons into a vertical LinearLayout. onClick is the one listener shared by
 * the buttons, and it turns the tapped button's id into a launch of another activity. Each id
 * comes from the array index, so b[i] and switch case i must stay in step.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestMenu extends Activity implements View.OnClickListener {
	/**
	 * Used for both width and height so each child keeps its natural size in the layout.
	 */
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	LinearLayout ll;
	Button[] b = new Button[5];
	Button b2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//固定で横長画面

        TextView txt = new TextView(this);
        txt.setText("\ufffde\ufffdX\ufffdg\ufffd\ufffd\ufffdj\ufffd\ufffd\ufffd[");
        
        String[] btnName = {"\ufffde\ufffdX\ufffdg0:\ufffd^\ufffdC\ufffdg\ufffd\ufffd",
        		                   "\ufffde\ufffdX\ufffdg1:3D\ufffde\ufffdX\ufffdg",
				                   "\ufffde\ufffdX\ufffdg2:\ufffdT\ufffdE\ufffd\ufffd\ufffdh",
				                   "\ufffde\ufffdX\ufffdg3:\ufffd\ufffd\ufffdS",
				                   "\ufffde\ufffdX\ufffdg4:\ufffd\ufffd\ufffd[\ufffdh"};

        // Each button's id is its index (0 to 4), which onClick's switch reads back; btnName needs
        // at least b.length entries or this loop throws.
        for (int i=0;i<b.length;i++){
        	b[i] = new Button(this);
            b[i].setId(i);
            b[i].setOnClickListener(this);
            b[i].setText(btnName[i]);
        }
        
        // b2 gets no setId, so its id stays View.NO_ID and matches no case in onClick's switch.
        b2 = new Button(this);
        b2.setOnClickListener(this);
        b2.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

        //レイアウト作成
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(txt, new LinearLayout.LayoutParams(WC, WC));
        for (int i=0;i<b.length;i++){
        	ll.addView(b[i], new LinearLayout.LayoutParams(WC, WC));
        }
        setContentView(ll);
    }

	public void onClick(View v) {
		int id =v.getId();
		
        // Removes b2 from ll, then appends all five buttons again after whatever children ll
        // already holds.
        if(v == b2){
        	ll.removeView(b2);
            for (int i=0;i<b.length;i++){
            	ll.addView(b[i], new LinearLayout.LayoutParams(WC, WC));
            }
        }
        
    	// For example, tapping b[2] gives id 2, which starts MusicSelect with the extra RETURN_TO
    	// set to 0.
    	switch (id){
		case 0:
			Intent intent0 = new Intent(this, Title.class);
			startActivity(intent0);
			break;
		case 1:
			Intent intent1 = new Intent(this, Base3DActivity.class);
			intent1.putExtra("SUB", 0);
			startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(this, MusicSelect.class);
			intent2.putExtra("RETURN_TO", 0);
			startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(this, Logo.class);
			startActivity(intent3);
			break;
		}
	}
}
