/*
 * Shows an ad passed in the intent as a serialized AdBannerView.AdModel under the key "pojo". Its
 * image URL is loaded into an ImageView, and whether that URL contains "download" decides which of
 * two layout sections is visible. The other section has a call button that dials a number taken
 * from resources. knowMoreClick opens the model's detail URL through a VIEW intent and reads the
 * model field that onCreate sets.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AdDetailActivity extends BaseActivity implements
		ConfigureTitleBar {

	private AdBannerView.AdModel adModel;

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.adtitle);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_detail);

		// The launching intent must carry this extra, since imgUrl is read from the model on the
		// next lines.
		adModel = (AdBannerView.AdModel) getIntent().getSerializableExtra("pojo");

		ImageView img = (ImageView) findViewById(R.id.img);

		ImageLoader.getInstance().displayImage(adModel.imgUrl, img);

		// A plain substring match picks the layout: a URL such as .../download/x.png shows the
		// icon section, and any other URL shows the main section with its call button.
		if (adModel.imgUrl.contains("download")) {
			findViewById(R.id.icon).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.GONE);
		} else {
			findViewById(R.id.icon).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			findViewById(R.id.call).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callClick(v);
						}
					});
		}
		qr_download_image = (ImageView) findViewById(R.id.qr_download_image);
		banner_img = (ImageView) findViewById(R.id.banner_img);

		qr_download_image.setImageResource(R.drawable.qr_download);
		banner_img.setImageResource(R.drawable.banner_img);

	}

	/**
	 * Opens detailUrl in whatever app handles ACTION_VIEW; it reads adModel, so it relies on
	 * onCreate having run.
	 */
	public void knowMoreClick(View view) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(adModel.detailUrl);
		intent.setData(content_url);
		startActivity(intent);
	}

	public void callClick(View view) {
		String number = getResources().getString(R.string.company_call);
		// Dashes are stripped before building the tel: URI, so "400-123-4567" becomes
		// tel:4001234567. ACTION_CALL places the call directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number.replace("-", "")));
		startActivity(intent);
	}

	private ImageView qr_download_image;
	private ImageView banner_img;
}
