// Stands in for the outside image library's SmartImageView (com.loopj.android.image), written for
// this project. Only the member the project calls is here: setImageContact(long, boolean), which
// loads a contact's photo synchronously.
package com.loopj.android.image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the photo of the given contact from the contacts provider, cropped to a circle when
	 * round is true. A contact without a photo, or with one that does not decode, leaves the image
	 * that was set before.
	 */
	public void setImageContact(long contactId, boolean round) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
				getContext().getContentResolver(), contactUri);
		if (stream == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			setImageBitmap(round ? cropToCircle(bitmap) : bitmap);
		}
	}

	/** Returns a square bitmap holding the centre of source inside a circle, transparent outside. */
	private static Bitmap cropToCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Canvas canvas = new Canvas(output);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		return output;
	}
}
