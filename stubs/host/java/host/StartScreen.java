package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

/**
 * The start (`mvn test -Dtest=StartScreen`): starts the content server stand-in on the port of
 * Constants.BASE_URL, launches the app from its launcher activity on the device stand-in until the
 * home screen has loaded its books, writes a screenshot to target/start-screen.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

	@Test
	public void start() throws Exception {
		HttpServer server = ContentServer.start(URI.create(Constants.BASE_URL).getPort());
		try {
			Device.launch();
			boolean loaded = Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity
					&& ((GridView) Device.top().findViewById(R.id.GridView)).getCount() > 0);
			Device.run(3000);
			Activity home = Device.top();
			View root = home.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen: " + home.getClass().getSimpleName() + (loaded ? "" : " (books not loaded)"));
			printTexts(root);
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop(0);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
