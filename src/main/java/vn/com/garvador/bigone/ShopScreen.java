/*
 * Four-tab shop. Tab 0 lists top-up offers that are bought by sending an SMS. Tabs 1 and 2 list
 * gifts and avatars, which open a buy/view popup. Tab 3 is a treasure grid with a scrolling detail
 * header. setShopData fills the item vectors and lists from server offer arrays; choices go
 * through onSelect and the popups through onListSelect, and purchases leave as
 * GameCanvas.sendRequest calls. recipientId, set by setRecipient and reset by resetSelection,
 * decides whether a gift is bought at once or given with a message. tick drives the description
 * marquee, and onHide frees item images.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.AvatarOffer;
import unnamed.BaseList;
import unnamed.Friend;
import unnamed.GridList;
import unnamed.GridListener;
import unnamed.PhotoViewScreen;
import unnamed.PlayerInfo;
import unnamed.PlayerRecord;
import unnamed.SelectList;
import unnamed.Selectable;
import unnamed.TabPanel;
import unnamed.TextInput;
import unnamed.TreasureOffer;
import unnamed.UiAssets;

/**
 * Shop screen with top-up, gift, avatar and treasure tabs.
 */
public final class ShopScreen extends Screen implements GridListener, Selectable {
	private GridList treasureGrid;

	private String itemName;

	private String itemPrice;

	private String itemDescription;

	/**
	 * Empty while the selected treasure is not owned; any other value disables buying in both
	 * onSelect and refreshMenu.
	 */
	private String ownedLabel = "";

	private SelectList buyMenu;

	private SelectList choiceMenu;

	/**
	 * Last value of 3 * scrollTime / 1000 seen by tick; the text moves only when this value
	 * changes.
	 */
	private int scrollStep;

	/**
	 * Horizontal shift of the description in pixels: 0 at rest, negative while scrolling.
	 */
	private int textOffset;

	/**
	 * Milliseconds into the current one-second cycle, wrapped back to 0 at 1000.
	 */
	private int scrollTime;

	private boolean textScrolls;

	private int textWidth;

	/**
	 * Milliseconds left before scrolling starts: 1000 after a new selection and 5000 after each
	 * return to the start.
	 */
	private int pauseTimer;

	/**
	 * Milliseconds the fully scrolled text holds still before it jumps back to offset 0.
	 */
	private int scrollTimer;

	private boolean pausePhase;

	private boolean scrollBack;

    private static ShopScreen instance;
    private TabPanel menu;
    private BaseList topUpList;
    private BaseList giftList;
    private BaseList avatarList;
    private Vector topUps;
    private Vector gifts;
    private Vector avatars;
    private Vector treasures;
    /**
     * -1 means buying for oneself. Any other value makes the gift popup give to that id with a
     * message.
     */
    private int recipientId;
    /**
     * Passed along with avatar purchases; resetSelection sets it to true and setRecipient sets it
     * to false.
     */
    private boolean giftMode;

    public ShopScreen() {
        this.screenId = 13;

        // Tab menu
        this.menu = new TabPanel(this.screenWidth(), this.screenHeight() - 20, GameCanvas.canvas);
        this.menu.setListener(this);

        // Content lists
        this.topUpList = new BaseList(this.screenWidth(), this.screenHeight() - 42, 26,
                GameCanvas.canvas);
        this.topUpList.setPosition(0, 22);
        this.menu.addTab("N\u1ea1p ti\u1ec1n", this.topUpList);

        this.giftList = new BaseList(this.screenWidth(), this.screenHeight() - 42,
                UiAssets.bottomGap + 2, GameCanvas.canvas);
        this.giftList.setPosition(0, 22);
        this.menu.addTab("Qu\u00e0 t\u1eb7ng", this.giftList);

        this.avatarList = new BaseList(this.screenWidth(), this.screenHeight() - 42,
                UiAssets.avatarSize + 2, GameCanvas.canvas);
        this.avatarList.setPosition(0, 22);
        this.menu.addTab("\u1ea2nh \u0111\u1ea1i di\u1ec7n", this.avatarList);

        this.treasureGrid = new GridList(this.screenWidth(), this.screenHeight() - 95, 42, 42,
                GameCanvas.canvas);
        this.treasureGrid.setWrapAround(false);
        // The grid starts at y 75, below the detail header that drawContent paints down to the
        // rule at y 73.
        this.treasureGrid.setPosition(0, 75);
        this.treasureGrid.setListener(this);
        this.menu.addTab("B\u1ea3o b\u1ed1i", this.treasureGrid);

        // Items data
        this.topUps = new Vector();
        this.gifts = new Vector();
        this.avatars = new Vector();
        this.treasures = new Vector();
        this.recipientId = -1;
        this.giftMode = false;

        this.buyMenu = new SelectList("L\u1ef1a ch\u1ecdn", GameCanvas.normalFont,
                131, 5, GameCanvas.canvas);
        // onListSelect uses the tags to tell the popups apart: 1 is this buy/view menu and 2 is
        // the choice list.
        this.buyMenu.setTag(1);
        // Item ids 1 and 2 are the commandIDs that onListSelect treats as buy and view.
        this.buyMenu.addItem(1, "Mua", GameCanvas.listIcon, false);
        this.buyMenu.addItem(2, "Xem", GameCanvas.listIcon, false);
        this.buyMenu.layoutItems();

        this.choiceMenu = new SelectList("L\u1ef1a ch\u1ecdn", GameCanvas.normalFont,
                131, 5, GameCanvas.canvas);
        this.choiceMenu.setTag(2);

        this.inputField = new TextInput(this.screenWidth() - 6, 17, GameCanvas.inputFont);
        this.inputField.attach(GameCanvas.canvas);
        this.inputField.setMaxLength(100);

        this.setContent(this.menu);
    }

    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paint(Graphics g) {
        this.paintBackground(g);
        this.menu.paint(g);
        this.paintSoftKeys(g);
        this.paintPopups(g);
    }

    public final void onSelect() {
    	int openTabKey = this.menu.getSelectedTab();
    	if (openTabKey == 0) {
    		// Tab Nạp tiền:
    		int selectedIndex = topUpList.getSelectedIndex();
    		if (selectedIndex!=-1) {
    			TopUpItem topUp = ((TopUpItem)topUps.elementAt(selectedIndex));
    			// Description holds "<number> <sms text>"
    			String topUpDescription = topUp.getDescription();
    			int spaceIndex = topUpDescription.indexOf(" ");
    			// For example, with the description "1234 ABC X" and nick "abc", spaceIndex is 4,
    			// so the phone number is "1234" and the text is "ABC X abc".
    			String smsText=topUpDescription.substring(spaceIndex).trim()+" "+GameCanvas.currentUser.nick;
    			String phoneNumber = topUpDescription.substring(0, spaceIndex).trim();
    			// The final true makes the sender queue a record of the message once it has been
    			// sent.
    			SmsSender smsSender = new SmsSender(phoneNumber, smsText, this, 
    					"Bạn đã nạp tiền thành công. Vui lòng đợi trong giây lát, số dư tài khoản của bạn sẽ được cập nhật trên hệ thống.", 
    					"Nạp tiền không thành công. Vui lòng kiểm tra lại số dư tài khoản mạng của bạn", true);
    			smsSender.start();
    		}
    	} else if (openTabKey==1) {
    		// Tab Quà tặng:
    		int selectedIndex = giftList.getSelectedIndex();
    		if (selectedIndex!=-1) {
    			// Once a recipient id is set, the first entry reads "Tặng" instead of "Mua".
    			buyMenu.setItemText(1, this.recipientId==-1?"Mua":"Tặng");
        		this.popupList = buyMenu;
        		this.popupOpen = true;
        		this.refreshMenu();
        		GameCanvas.requestRepaint();
    		}
    	} else if (openTabKey==2) {
    		// Tab Ảnh đại diện:
    		int selectedIndex = avatarList.getSelectedIndex();
    		if (selectedIndex!=-1) {
    			buyMenu.setItemText(1, "Mua");
        		this.popupList = buyMenu;
        		this.popupOpen = true;
        		this.refreshMenu();
        		GameCanvas.requestRepaint();
    		}
    	} else if (openTabKey==3) {
    		// Tab Bảo bối:
    		if (ownedLabel.length()==0) {
    			int index = treasureGrid.getSelectedIndex();
    			if (index != -1) {
    				TreasureItem item = (TreasureItem) treasures.elementAt(index);
    				GameCanvas
    				.showDialog(29, "Bạn có muốn mua bảo bối này không?", this)
    				.setArgs(new Object[] {
    						new Integer(item.getId())
    				});
    			}
    		}
    	}
    }
    
    public final void onOptionKey()
    {
    	// Only tabs 1 and 2 respond here: request 91 is sent with the tab number as its argument.
    	int openTabKey = this.menu.getSelectedTab();

		if (openTabKey == 1) {
			// Tab Quà tặng:
			GameCanvas.sendRequest(this, 91, true, new Object[] { new Integer(1) });
		} else if (openTabKey == 2) {
			// Tab Ảnh đại diện:
			GameCanvas.sendRequest(this, 91, true, new Object[] { new Integer(2) });
		}
    }
    
    /**
     * Handles both popups by tag. For tag 1, commandID 1 buys or gives and 2 opens a preview in
     * PhotoViewScreen. For tag 2, commandID is the id of an entry added by setChoices, and it is
     * sent with request 91. Every path ends by closing the popup and refreshing the keys.
     */
    public final void onListSelect(int commandID) {
    	if (this.popupList.getTag() == 1) {
    		int openTabKey = this.menu.getSelectedTab();

    		if (openTabKey == 1) {
    			// Tab Quà tặng:
    			int selectedIndex = giftList.getSelectedIndex();
    			if (commandID == 1) {
    				// With no recipient, the gift is bought at once with an empty message. With a
    				// recipient, a message prompt opens, and onInputSubmit sends the same request
    				// 23 with the typed text.
    				if (this.recipientId == -1) {
    					Object data[] = new Object[] {
    							new Integer(((GiftItem) gifts.elementAt(selectedIndex)).getId()),
    									new Integer(this.recipientId),
    							""
    					};
    					GameCanvas.sendRequest(this, 23, true, data);
    				} else {
    					showPrompt(TextField.ANY, "Lời nhắn:", InputDialog.MODE_MESSAGE);
    				}
    			} else if (commandID == 2) {
    				PhotoViewScreen.getInstance().setPreviousScreen(this);
    				PhotoViewScreen.getInstance().open(((GiftItem) gifts.elementAt(selectedIndex)).getId(), -1, null, (byte) 0, false, null, (byte)0);
    			}
    		} else if (openTabKey == 2) {
    			// Tab Ảnh đại diện:
    			int selectedIndex = avatarList.getSelectedIndex();
    			if (commandID == 1) {
    				GameCanvas.sendRequest(this, 24, true,
    						new Object[] {
    							new Integer(((AvatarItem) avatars.elementAt(selectedIndex))
    									.getId()), new Integer(-1),
    							new Boolean(giftMode)
    					});
    			} else if (commandID == 2) {
    				int avatarId = ((AvatarItem) avatars.elementAt(selectedIndex)).getId();
    				// No preview is opened for the avatar the user already has.
    				if (avatarId != GameCanvas.currentUser.avatarId) {
    					PhotoViewScreen.getInstance().setPreviousScreen(this);
    					PhotoViewScreen.getInstance()
    					.open(avatarId, -1, null, (byte)0, false, null,(byte)0);
    				}
    			}
    		}
    	} else if (this.popupList.getTag() == 2) {
    		int openTabKey = this.menu.getSelectedTab();
    		if (openTabKey == 1 || openTabKey == 2) {
    			GameCanvas.sendRequest(this, 91, true, new Object[] { new Integer(
    					commandID
					)
				});
    		}
    	}
    	this.popupOpen = false;
    	this.refreshMenu();
    	GameCanvas.requestRepaint();
    }
    
    /**
     * Only message-mode input is handled. It sends the gift that is selected in giftList at the
     * moment of submission.
     */
    protected final void onInputSubmit(String text) {
    	if (inputMode == InputDialog.MODE_MESSAGE) {
    		int selectedIndex = giftList.getSelectedIndex();
    		Object data[] = new Object[] {
    				new Integer(((GiftItem) gifts.elementAt(selectedIndex)).getId()),
    					new Integer(this.recipientId), text
    			};
    		GameCanvas.sendRequest(this, 23, true, data);
    	}
    }

    public final void handleKey(int action) {
        super.handleKey(action);
        if (!this.isPopupActive()) {
        	switch (action) {
        	// Only directions 0 and 1 refresh the soft keys here.
        	case 0: case 1:
        		this.refreshMenu();
                GameCanvas.requestRepaint();
        	}
        }
    }

	/**
	 * Tab 0 has no first key. Tabs 1 and 2 enable it, matching the tabs onOptionKey acts on. Tab 3
	 * enables the buy key only while the selected treasure is not owned.
	 */
	public final void refreshMenu() {
		if (!this.isPopupActive()) {
			switch (this.menu.getSelectedTab()) {
			case 0:
				setSoftKeys(-1, 1, 1, "", "Trở về", "Chọn");
				break;
			case 1:
			case 2:
				setSoftKeys(1, 1, 1, "Xem thêm", "Trở về", "Chọn");
				break;
			case 3:
				setSoftKeys(-1, 1, ownedLabel.length() == 0 ? 1 : -1, "",
						"Trở về", ownedLabel.length() == 0 ? "Mua" : "");
				break;
			}
		} else {
			super.refreshMenu();
		}
	}

	/**
	 * Replaces all four item collections from the offer arrays. Each list gets index 0 when it has
	 * items and -1 when it is empty, but the treasure grid is always set to 0. Gifts and avatars
	 * are filled through setGiftItems and setAvatarItems.
	 */
	public final void setShopData(PlayerRecord[] topupOfferings,
			PlayerInfo[] giftOfferings,
			AvatarOffer[] avatarOfferings,
			TreasureOffer[] treasureOfferings) {

		topUps.removeAllElements();
		int i = 0;
		for (int length = topupOfferings.length; i < length; ++i) {
			topUps.addElement(new TopUpItem(
					topupOfferings[i].shortcode,
					topupOfferings[i].price, topupOfferings[i].coins,
					topupOfferings[i].text));
		}
		topUpList.setItems(topUps);
		// After the loop, i equals the number of top-up offers, so any offer at all selects the
		// first row.
		if (i > 0) {
			topUpList.setSelectedIndex(0);
		} else {
			topUpList.setSelectedIndex(-1);
		}
		topUpList.updateLayout();
		setGiftItems(giftOfferings);
		setAvatarItems(avatarOfferings);
		treasures.removeAllElements();
		for (int j = 0, length = treasureOfferings.length; j < length; ++j) {
			treasures.addElement(new TreasureItem(treasureOfferings[j].id,
					treasureOfferings[j].name, treasureOfferings[j].description,
					treasureOfferings[j].price, treasureOfferings[j].priceUnit,
					treasureOfferings[j].bitIndex));
		}
		treasureGrid.setItems(treasures);
		treasureGrid.setSelectedIndex(0);
		treasureGrid.updateLayout();
		this.refreshMenu();
		GameCanvas.requestRepaint();
	}

    public final void setGiftItems(PlayerInfo[] giftItems) {
    	gifts.removeAllElements();

        for (int i = 0, len = giftItems.length; i < len; i++) {
        	gifts.addElement(new GiftItem(giftItems[i].id,
        			giftItems[i].name, giftItems[i].price,
        			giftItems[i].points, giftItems[i].days));
        }
        giftList.setItems(gifts);
        if (giftItems.length > 0) {
        	giftList.setSelectedIndex(0);
        } else {
        	giftList.setSelectedIndex(-1);
        }
        giftList.updateLayout();
    }

    /**
     * Set avatar items.
     */
    public final void setAvatarItems(AvatarOffer[] avatarItems) {
    	avatars.removeAllElements();

        for (int i = 0, len = avatarItems.length; i < len; i++) {
        	avatars.addElement(new AvatarItem(avatarItems[i].id,
        			avatarItems[i].name, avatarItems[i].price,
        			avatarItems[i].priceUnit, avatarItems[i].info));
        }
        avatarList.setItems(avatars);
        if (avatarItems.length > 0) {
        	avatarList.setSelectedIndex(0);
        } else {
        	avatarList.setSelectedIndex(-1);
        }
        avatarList.updateLayout();
    }

    /**
     * Rebuilds the choice popup with each entry's id as its commandID, then opens the popup at its
     * first enabled row.
     */
    public final void setChoices(Friend[] choices) {
    	choiceMenu.clear();
    	for (int i = 0, length = choices.length; i < length; ++i) {
    		choiceMenu.addItem(choices[i].id,
    				choices[i].name, GameCanvas.listIcon, false);
    	}
    	choiceMenu.layoutItems();

    	popupList = choiceMenu;
    	popupList.selectFirstEnabled();
    	popupOpen = true;
    	this.refreshMenu();
    	GameCanvas.requestRepaint();
    }

    public final void setMenuIndex(int index) {
        menu.selectTab(index);
    }

    public final void setRecipient(int recipientId) {
        this.recipientId = recipientId;
        this.giftMode = false;
    }

    /**
     * Returns to buying for oneself: recipientId becomes -1, giftMode becomes true and the first
     * buy menu entry is relabelled.
     */
    public final void resetSelection(boolean resetIndex) {
        recipientId = -1;
        giftMode = true;
        buyMenu.setItemText(1, "Mua");
    }

    public final void onChanged(int tab) {
    	// Update the softkeys
        this.refreshMenu();
        GameCanvas.requestRepaint();
    }

    /** Leaving the shop frees the item pictures. */
    public final void onHide() {
        clearItems();
    }

    /**
     * Releases the images of gift, avatar and treasure items, but not top-up items, then asks the
     * VM to collect garbage. The vectors keep their items.
     */
    public final void clearItems() {
    	int i = 0;
    	for (int len = gifts.size(); i < len; ++i) {
    		((GiftItem) gifts.elementAt(i)).releaseImage();
    	}
    	i = 0;
    	for (int len = avatars.size(); i < len; ++i) {
    		((AvatarItem) avatars.elementAt(i)).releaseImage();
    	}
    	i = 0;
    	for (int len = treasures.size(); i < len; ++i) {
    		((TreasureItem) treasures.elementAt(i)).releaseImage();
    	}
    	System.gc();
    }

	/**
	 * Grid callback for a newly selected treasure. It caches the name, the "price, unit" text, the
	 * description and the owned state for drawContent, then restarts the marquee. The description
	 * scrolls only if it is wider than the canvas minus 4 px, and it starts with a 1000 ms pause.
	 */
	public final void onSelect(int index) {
		TreasureItem item = (TreasureItem) treasures.elementAt(index);
		itemName = item.name;
		itemPrice = new StringBuffer().append(item.price).append(", ")
				.append(item.priceUnit).toString();
		itemDescription = item.description;
		// The item is owned when its bit is set in ownedItems. For example, bitIndex 3 with
		// ownedItems 10 (binary 1010) gives 8 & 10 = 8, so the label becomes non-empty.
		ownedLabel = (GameCanvas.currentUser.ownedItems & 1 << item.bitIndex) > 0 ? "Đã mua" : "";
		scrollTime = 0;
		textWidth = GameCanvas.normalFont.stringWidth(itemDescription);
		if (textWidth > GameCanvas.canvas.getWidth() - 4) {
			textScrolls = true;
			pauseTimer = 1000;
			scrollTimer = 0;
			pausePhase = true;
			scrollBack = false;
		} else {
			textScrolls = false;
		}
		textOffset = 0;
		refreshMenu();
	}

	/**
	 * On the treasure tab only, re-reads ownedItems for the selected treasure and refreshes the
	 * soft keys, so the buy key goes away once its bit is set.
	 */
	public final void updatePrice() {
		if (menu.getSelectedTab() != 3) {
			return;
		}
		int index = treasureGrid.getSelectedIndex();
		TreasureItem item = (TreasureItem) treasures.elementAt(index);
		ownedLabel = (GameCanvas.currentUser.ownedItems & 1 << item.bitIndex) > 0 ? "Đã mua" : "";
		refreshMenu();
	}

    /**
     * Paints the header for the selected treasure. The description starts at x = 2 + textOffset,
     * so a negative offset slides it left.
     */
    public final void drawContent(Graphics g) {
		GameCanvas.boldFont.drawString(g, "Tên: ", 2, 22, Graphics.TOP | Graphics.LEFT);
		GameCanvas.normalFont.drawString(g, itemName, 28, 21, Graphics.TOP | Graphics.LEFT);
		GameCanvas.boldFont.drawString(g, "Giá: ", 2, 39, Graphics.TOP | Graphics.LEFT);
		// The owned label hugs the right edge.
		GameCanvas.normalFont.drawString(g, ownedLabel, screenWidth() - 1, 39, Graphics.TOP | Graphics.RIGHT);
		GameCanvas.normalFont.drawString(g, itemPrice, 28, 38, Graphics.TOP | Graphics.LEFT);
		GameCanvas.normalFont.drawString(g, itemDescription, 2 + textOffset, 55, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x505050);
		g.drawLine(0, 73, screenWidth(), 73);
	}

	/**
	 * Runs the marquee on the treasure tab only. scrollTime cycles through 0 to 999, and 3 *
	 * scrollTime / 1000 gives 0, 1 or 2, so a step boundary passes about three times a second.
	 * Each boundary moves the text 8 px left, but only while the marquee is neither pausing nor
	 * holding before its return.
	 */
	public final void tick(long dt) {
		super.tick(dt);
		if (menu.getSelectedTab() != 3) {
			return;
		}
		scrollTime += dt;
		if (scrollTime >= 1000) {
			scrollTime = 0;
		}
		int width = GameCanvas.canvas.getWidth();
		if (textScrolls) {
			int step = 3 * scrollTime / 1000;
			if (step != scrollStep) {
				scrollStep = step;
				if (!pausePhase && !scrollBack) {
					textOffset -= 8;
					// Scrolling stops once the text's right end passes width - 4. For example,
					// textWidth 300 on a 176 px canvas stops at offset -136, since -136 + 300 =
					// 164 < 172; the text then holds for 1000 ms.
					if (textOffset + textWidth < width - 4) {
						scrollTimer = 1000;
						scrollBack = true;
					}
					GameCanvas.requestRepaint();
				}
			}
			// The pause counts down by each dt and, once it reaches zero, lets steps move the text
			// again.
			if (pausePhase) {
				if (pauseTimer > 0) {
					pauseTimer -= dt;
				} else {
					pauseTimer = 0;
					pausePhase = false;
				}
			}
			// When the hold ends, the text jumps back to offset 0 and a 5000 ms pause begins
			// before the next pass.
			if (scrollBack) {
				if (scrollTimer > 0) {
					scrollTimer -= dt;
				} else {
					textOffset = 0;
					scrollTimer = 0;
					scrollBack = false;
					pausePhase = true;
					pauseTimer = 5000;
					GameCanvas.requestRepaint();
				}
			}
		}
	}
}
