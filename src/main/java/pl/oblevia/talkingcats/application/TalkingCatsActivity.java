package pl.oblevia.talkingcats.application;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The screen after the splash: shows the first frame that the splash prepared for this screen.
 */
public class TalkingCatsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getFileStreamPath("1.jpg").getPath()));
        setContentView(imageView);
    }
}
