/*
 * A BaseDialog variant that supplies its own progress layout through the overridden
 * getLayoutResource. The constructor looks up the progress bar and an image by id on the dialog
 * itself, and setImage fills that image.
 */
package at.valtetia.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ProgressDialog extends BaseDialog {
	
	private ProgressBar	mProgressBar;
	private ImageView mImage;
	private View 	  mView;
	
	public ProgressDialog(final Context _context) {
		super(_context);
				
		// look up the views of the progress layout
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Both lookups use the layout returned by getLayoutResource, so these ids are expected
		// there.
		mImage	= (ImageView) findViewById(R.id.dialog_process_advert);
	}
	
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
	
	public ImageView getImage() {
		return mImage;
	}

	public void setImage(Bitmap _bitmap) {
		mImage.setImageBitmap(_bitmap);
		// setImageBitmap does not change visibility, so the image is made visible explicitly.
		mImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.dialog_base_progress;
	}
}
