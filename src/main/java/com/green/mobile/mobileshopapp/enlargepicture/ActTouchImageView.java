/*
 * Shows one image full screen in a zoomable TouchImageView. onCreate reads the "imageURL" extra
 * and uses an empty string when the extras or that key are missing. It then binds the views,
 * builds an ImageLoader and passes it the URL, the image view and the progress bar.
 */
package com.green.mobile.mobileshopapp.enlargepicture;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.HideSoftKeyboardBaseAct;

public class ActTouchImageView extends HideSoftKeyboardBaseAct
{
	private TouchImageView imageView; 
	private ProgressBar progressBar;

	private String imageUrl = "";
	private ImageLoader imageLoader;


	private void initViews()
	{
		imageView = (TouchImageView) findViewById(R.id.ivEnlargeImage);
		// Zoom is capped at four times the base size.
		imageView.setMaxZoom(4f);
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
	}

	private void loadImage()
	{
		imageLoader.displayWithProgress(imageUrl, imageView, progressBar);
	}

	private void initImageLoader()
	{
		imageLoader = new ImageLoader(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_detail_touch);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			imageUrl = bundle.getString("imageURL");

			if (imageUrl == null)
			{
				imageUrl = "";
			}
		}

		// Both calls must run before loadImage, which reads imageLoader and imageView.
		initViews();
		initImageLoader();

		loadImage();
	}
}
