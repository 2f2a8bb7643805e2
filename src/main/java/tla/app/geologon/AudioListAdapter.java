package tla.app.geologon;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One row per Image. A single MediaPlayer field is shared by all rows, so one voice note plays at a
 * time.
 */
public class AudioListAdapter extends BaseAdapter{
	private static LayoutInflater inflater = null;
	MediaPlayer mediaPlayer;
	CompoundButton playing;
	ArrayList<Image> plist;
	Context context;
	String audiofilename;
	public AudioListAdapter(AudioList audioList, ArrayList<Image> plist) {
		this.plist=plist;
		context=audioList;
		inflater = ( LayoutInflater )audioList.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		 return plist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the Image, so callers get the row position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each listener
		// keeps its own Image p.
		Holder holder=new Holder();
		final Image p = plist.get(position);
        View rowView;
        rowView = inflater.inflate(R.layout.audio_row, null);
        holder.cname=(TextView)rowView.findViewById(R.id.cname);
        holder.notes=(TextView)rowView.findViewById(R.id.pname);
        holder.dsrvalue=(TextView)rowView.findViewById(R.id.dsrvalue);
        holder.fdate=(TextView)rowView.findViewById(R.id.fdate);
        holder.cdate=(TextView)rowView.findViewById(R.id.cdate);
        holder.llayout=(LinearLayout)rowView.findViewById(R.id.llayout);
        holder.play=(ToggleButton)rowView.findViewById(R.id.play);
        // Holds the URL of the last row built, which is why the listener sets it again.
        audiofilename = p.getAudio_url();
        System.out.println("audio :"+audiofilename);
        holder.cname.setText("Cname: "+p.getCname());
        holder.notes.setText("Notes_desc: "+p.getEmpname());
        // Keeps the first 10 characters. A null or shorter date throws, and the row is not built.
        holder.cdate.setText("Created: "+p.getCdate().substring(0, 10));
        holder.fdate.setText("Fdate: "+p.getFdate().substring(0, 10));
        holder.dsrvalue.setVisibility(View.GONE);
        holder.play.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				  if (isChecked){
					  // One voice note at a time: switching the playing row off stops its player.
					  if (playing != null && playing != buttonView) playing.setChecked(false);
					  playing = buttonView;
					  // play the audio of this row, not of the last row built
					  audiofilename = p.getAudio_url();
					  playAudio();
				    }else{
				    	
				    	stopAudioPlay();
				    }
			}
        	
        });
		return rowView;
	}
	public class Holder 
	{
		TextView cname,notes,dsrvalue,fdate,cdate;
		LinearLayout llayout;
		ToggleButton play;
	}

	private void stopUnlessPlaying() {
	    if (!mediaPlayer.isPlaying()) {
	        stopAudioPlay();
	    }
	}
	private void playAudio() {
	    mediaPlayer = new MediaPlayer();
	    try {
	        mediaPlayer.setDataSource(audiofilename);
	    } catch (IOException e) {
	        e.printStackTrace();
	        stopAudioPlay();
	        return;
	    }

	    // prepareAsync() readies the stream at the URL off the UI thread; the player starts once
	    // it is ready. If it is not playing right after start, it is released at once and the
	    // field goes back to null.
	    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	        @Override
	        public void onPrepared(MediaPlayer mp) {
	            mp.start();
	            stopUnlessPlaying();
	        }
	    });
	    mediaPlayer.prepareAsync();
	}
	private void stopAudioPlay() {
	    // The null check makes repeated stops no-ops.
	    if (mediaPlayer != null) {
	        mediaPlayer.stop();
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
	}
}
