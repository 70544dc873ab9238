package app.im.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A TextView whose web links, e-mail addresses and phone numbers can be tapped.
 */
public class AKLinkTextView extends TextView {
	private static final Pattern WEB_URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);
	private static final String[] FILE_EXTENSIONS = {
			"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf", "wps",
			"zip", "rar", "7z", "tar", "gz", "apk", "ipa", "exe", "dmg",
			"mp3", "wav", "aac", "amr", "flac", "m4a",
			"mp4", "avi", "mov", "mkv", "flv", "3gp", "wmv",
			"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};

	public AKLinkTextView(Context context) {
		super(context);
		setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	}

	public AKLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	}

	public AKLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	}

	/**
	 * Whether the text is a single link to a file (its path ends in a file name with a known
	 * extension, such as "https://a.b/docs/plan.pdf"), rather than to a web page.
	 */
	public static boolean isFileLink(String content) {
		if (content == null) {
			return false;
		}
		String text = content.trim();
		if (!WEB_URL.matcher(text).matches()) {
			return false;
		}
		String segment = Uri.parse(text).getLastPathSegment();
		if (segment == null) {
			return false;
		}
		int dot = segment.lastIndexOf('.');
		if (dot < 0 || dot == segment.length() - 1) {
			return false;
		}
		String ext = segment.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String known : FILE_EXTENSIONS) {
			if (known.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
