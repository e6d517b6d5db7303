/*
 * Builds styled text. underline marks one range. SpanBuilder subclasses collect appended pieces
 * and record where each styled piece starts and ends; on build they turn each recorded value into
 * a span through createSpan.
 */
package com.nortator.base.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public class SpanUtils {

	public static CharSequence underline(CharSequence content, int start, int end) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}

		SpannableString spanContent = new SpannableString(content);
		// start and end must fall within content, or setSpan throws.
		spanContent.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanContent;
	}

	private static class SpanItem<T> {
		int start;
		int end;
		T value;
	}

	public static abstract class SpanBuilder<T> {
		private List<SpanItem<T>> spans = new ArrayList<>();
		private StringBuilder text = new StringBuilder();

		public SpanBuilder<T> appendSpan(CharSequence charSequence, T value) {
			if (!TextUtils.isEmpty(charSequence)) {
				SpanItem<T> spanItem = new SpanItem<>();
				// Offsets are taken before appending, so appendSpan("ab", a), append("c"),
				// appendSpan("de", b) gives spans 0–2 and 3–5. Empty pieces are skipped and make
				// no span.
				spanItem.start = text.length();
				spanItem.end = spanItem.start + charSequence.length();
				spanItem.value = value;

				spans.add(spanItem);
				text.append(charSequence);
			}
			return this;
		}

		public SpanBuilder<T> append(CharSequence charSequence) {
			if (!TextUtils.isEmpty(charSequence)) {
				text.append(charSequence);
			}
			return this;
		}

		public CharSequence build() {
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			SpannableString spanContent = new SpannableString(text);
			for (SpanItem<T> spanItem : spans) {
				// Each build calls createSpan afresh, so repeated builds do not share span
				// objects.
				spanContent.setSpan(createSpan(spanItem.value), spanItem.start, spanItem.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spanContent;
		}


		abstract Object createSpan(T value);
	}

	public static class StyleBuilder extends SpanBuilder<Integer> {
		@Override
		Object createSpan(Integer style) {
			// The value is a Typeface style such as bold or italic.
			return new StyleSpan(style);
		}
	}

	public static class ForegroundColorBuilder extends SpanBuilder<Integer> {

		@Override
		protected Object createSpan(Integer color) {
			return new ForegroundColorSpan(color);
		}
	}

	public static class SizeSpanBuilder extends SpanBuilder<Integer> {

		@Override
		protected Object createSpan(Integer size) {
			// The size is in dp.
			return new AbsoluteSizeSpan(size, true);
		}
	}
}
