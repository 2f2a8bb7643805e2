/*
 * Shows an information screen with a header and two buttons. The first button opens InfoView, and
 * the second only shows a toast saying that no video is available. The home icon opens MainScreen,
 * and the logout icon asks for confirmation before opening the Logout screen.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class InfoActivity extends Activity {
	ImageView pdf,video,home,logout;
	Button pdfbutton,videobutton;
	SQLiteDatabase database;
	String db_email,db_device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		pdf=(ImageView) findViewById(R.id.pdf_1);
		video=(ImageView) findViewById(R.id.video_1);
		pdfbutton=(Button) findViewById(R.id.button1);
		videobutton=(Button) findViewById(R.id.button2);
		// On this screen the header icons are imageView2 and imageView3, not the imageView1 and
		// imageView2 used by GCMMessaging and ImageList.
		home=(ImageView) findViewById(R.id.imageView2);
		logout=(ImageView) findViewById(R.id.imageView3);
		
		
		
		
		
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
									
				Intent i=new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
				
			}
		});
		// Yes opens Logout and No only closes the dialog; the dialog can't be dismissed by back or
		// an outside tap.
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
								
				 AlertDialog alertDialog= new AlertDialog.Builder(InfoActivity.this).create();
				 alertDialog.setIcon(R.drawable.tick4);
			      // Setting Dialog Title
			        alertDialog.setTitle(getString(R.string.information));

			        // Setting Dialog Message
			        alertDialog.setMessage(getText(R.string.homeconfirmation));

			        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {

			            Intent a=new Intent(InfoActivity.this,Logout.class);
			              startActivity(a);
			            
			            }
			        });


			        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.cancel();
			            }
			        });

			        // Showing Alert Message
			        alertDialog.show();
			        alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
		
			}
		});
		pdfbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The first button opens InfoView without passing any extras.
				Intent i=new Intent(getApplicationContext(),InfoView.class);
				startActivity(i);
				
				
			}
		});
		videobutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No screen is opened; this button only reports that no video is available.
				Toast.makeText(getApplicationContext(), "No video is presently available", Toast.LENGTH_LONG).show();
				
				
			}
		});
	}

	
}
