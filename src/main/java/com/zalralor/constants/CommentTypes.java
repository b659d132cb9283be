/*
 * Four string constants naming comment types: item, show, video and ustream.
 */
package com.zalralor.constants;

public interface CommentTypes {

	public static final String  ITEM = "item",
								SHOW = "show",
								VIDEO = "video",
								USTREAM = "ustream";
}
