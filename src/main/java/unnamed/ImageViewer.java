/*
 * Shows one photo, looked up by stateId in the image cache on the first paint after a reset,
 * centred in the viewing area and scrolled in steps of up to 25 px. Key presses (when no popup is
 * open) and taps near the midpoints of the four edges both go through pan, which keeps the view
 * inside the image. paint then works out the draw position from panX and panY and adds an arrow on
 * each side where more of the image lies beyond the view. Whichever of paint or pan first sees a
 * loaded image while panX is -1 sets the pan point to the image centre. getInstance hands out one
 * shared instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * Full-screen viewer for a single cached image, panned with keys or pointer.
 * stateId is the id of the photo shown; setPhotoId resets the pan state.
 */
public final class ImageViewer extends Screen {
	/**
	 * Loaded lazily by paint; null means not yet loaded, and clearImage forces a reload on
	 * the next paint.
	 */
	private Image image = null;
	/**
	 * Cache entry found for stateId with kind 15, from which image was loaded.
	 */
	private CacheEntry imageSpec = null;

	/**
	 * Image coordinates of the point shown at the centre of the viewing area; -1 means they have
	 * not yet been set from the image size.
	 */
	private int panX = -1;
	private int panY = -1;
	/**
	 * Image size, read once when the pan point is first set.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static ImageViewer instance;

	public ImageViewer() {
		screenId = 36;
	}

	/**
	 * Drops the loaded image and sets every pan value back to -1, so the next paint loads the new
	 * photo and centres it.
	 */
	public final void setPhotoId(int photoId) {
		this.stateId = photoId;
		image = null;
		panX = panY = imageWidth = imageHeight = -1;
	}

	public static ImageViewer getInstance() {
		if (instance == null) {
			instance = new ImageViewer();
		}

		return instance;
	}

	public final void onShow() {
		super.onShow();
		GameCanvas.requestRepaint();
	}

	public final void handleKey(int key) {
		super.handleKey(key);
		if (!isPopupActive()) {
			pan(key);
		}
	}

	/**
	 * Directions 0 to 3 move the view up, down, left and right, but only on an axis where the
	 * image is larger than the viewing area. Each step is 25 px but never goes past the point
	 * where the image edge meets the view edge. For example, with halfHeight 140 and panY 150,
	 * delta is 10, so panY ends at 140 rather than 125.
	 */
	private void pan(int direction) {
		if (this.image != null) {
			int screenWidth = screenWidth();
			// The bottom 20 px are left out of the viewing area, the same as in paint and
			// handlePointer.
			int screenHeight = screenHeight() - 20;
			int halfWidth = screenWidth >> 1;
			int halfHeight = screenHeight >> 1;

			// Sets the pan point to the image centre if paint has not done so yet.
			if (this.panX == -1) {
				this.imageWidth = this.image.getWidth();
				this.imageHeight = this.image.getHeight();
				this.panX = this.imageWidth >> 1;
				this.panY = this.imageHeight >> 1;
			}

			switch(direction) {
			case 0: {
				if (this.imageHeight > screenHeight) {
					int delta;
					if ((delta = this.panY - halfHeight) >= 25) {
						this.panY -= 25;
					} else if (delta > 0) {
						this.panY -= delta;
					}
				}
				break;
			}

			case 1: {
				if (this.imageHeight > screenHeight) {
					int delta;
					// delta is the distance left between the bottom of the view and the bottom of
					// the image.
					if ((delta = this.imageHeight - (this.panY + halfHeight)) >= 25) {
						this.panY += 25;
					} else if (delta > 0) {
						this.panY += delta;
					}
				}
				break;
			}

			case 2: {
				if (this.imageWidth > screenWidth) {
					int delta;
					if ((delta = this.panX - halfWidth) >= 25) {
						this.panX -= 25;
					} else if (delta > 0) {
						this.panX -= delta;
					}
				}
				break;
			}

			case 3: {
				if (this.imageWidth > screenWidth) {
					int delta;
					if ((delta = this.imageWidth - (this.panX + halfWidth)) >= 25) {
						this.panX += 25;
					} else if (delta > 0) {
						this.panX += delta;
					}
				}
				break;
			}
			}

			GameCanvas.requestRepaint();
		}
	}

	public final void paint(Graphics g) {
		int w = screenWidth();
		int h = screenHeight() - 20;
		int halfWidth = w >> 1;
		int halfHeight = h >> 1;

		paintBackground(g);
		// If the load returns null, image stays null, so each later paint tries the lookup and
		// load again.
		if (this.image == null) {
			this.imageSpec = ImageCache.getInstance().findEntry(this.stateId, (byte) 15);
			this.image = ImageCache.getInstance().loadImage(this.imageSpec);
		}

		if (this.image != null) {
			if (this.panX == -1) {
				this.imageWidth = this.image.getWidth();
				this.imageHeight = this.image.getHeight();
				this.panX = this.imageWidth >> 1;
				this.panY = this.imageHeight >> 1;
			}

			// With panX at the image midpoint, the image centre lands
			// at halfWidth, and moving panX right shifts the image left.
			g.drawImage(this.image, (this.imageWidth >> 1) - (this.panX - halfWidth), (this.imageHeight >> 1) - (this.panY - halfHeight), Graphics.VCENTER | Graphics.HCENTER);
		} else {
			GameCanvas.textRenderer.drawString(g, "Vui lòng đợi...", halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Each arrow uses the same bound that pan checks, so an arrow shows only while a step
		// toward that side would still move the view.
		if (this.image != null) {
			if (this.panX > halfWidth) {
				g.drawImage(GameCanvas.arrowLeft, 0, halfHeight, Graphics.VCENTER | Graphics.LEFT);
			}

			if (this.imageWidth > this.panX + halfWidth) {
				g.drawImage(GameCanvas.arrowRight, w, halfHeight, Graphics.VCENTER | Graphics.RIGHT);
			}

			if (this.panY > halfHeight) {
				g.drawImage(GameCanvas.arrowUp, halfWidth, 0, Graphics.TOP | Graphics.HCENTER);
			}

			if (this.imageHeight > this.panY + halfHeight) {
				g.drawImage(GameCanvas.arrowDown, halfWidth, h, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		this.paintTitleBar(g);
		this.paintSoftKeys(g);
		this.paintPopups(g);
	}

	/**
	 * With no popup open, only the right soft key is set (id 1); the left one is cleared with -1
	 * and an empty label.
	 */
	public final void refreshMenu() {
		if (!this.isPopupActive()) {
			this.setSoftKeys(-1, 1, "", "Đóng");
		} else {
			super.refreshMenu();
		}

	}

	/**
	 * A tap pans toward an edge when it falls within 20 px of that edge and inside a 40-px band
	 * around the middle of that edge. For example, on a 240x320 screen h is 300 and halfHeight is
	 * 150, so a tap at (230, 160) calls pan(3).
	 */
	public final void handlePointer(int x, int y) {
		int w = screenWidth();
		int h = screenHeight() - 20;
		int halfWidth = w >> 1;
		int halfHeight = h >> 1;
		super.handlePointer(x, y);
		if (y < halfHeight + 20 && y > halfHeight - 20) {
			if (x > w - 20) {
				this.pan(3);
			} else if (x < 20) {
				this.pan(2);
			}
		}

		if (x < halfWidth + 20 && x > halfWidth - 20) {
			if (y > h - 20) {
				this.pan(1);
			} else if (y < 20) {
				this.pan(0);
			}
		}

	}

	/**
	 * Only the image is dropped. The pan values stay as they are, so the reloaded image comes back
	 * at the same scroll position.
	 */
	public final void clearImage() {
		this.image = null;
	}
}
