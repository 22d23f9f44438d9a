package com.torberel.news360app.model.command.binary;

import com.torberel.news360app.model.entity.image.Image;

/**
 * Requests a user's avatar: always the medium server size, whichever screen shows it.
 */
public class UserPicCommand extends ImageCommand {

	public UserPicCommand(Image image) {
		super(image, ImageSize.MEDIUM);
	}
}
