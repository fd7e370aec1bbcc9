import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	private Image[] frameImages;
	private Image[] iconImages;
	private Image arrowImage2;
	private static byte gameState;
	private RecordStore recordStore;
	private static int loopCount = 0;
	private static boolean isRunning;
	private static int level;
	private static byte stage;
	private static Graphics g;
	private static String taskName;
	private static String AdventureStr;
	private static String[] logs;
	private static String[] eventRecords;
	private static String[] handRecords;
	private static String[] ComboRecords;
	private static byte[][] cpkType;
	private static int[][] buffType;
	private static byte shopMode;
	private static byte previousMode;
	public static byte mode;
	public static int lineHeight;
	static Dialog dialog;
	private static Image[] spriteImages;
	static Actor player;
	private int currentFrame;

	/** equipped item per slot type */
	private static byte[] equipped;
	/** visible page of the backpack */
	private static byte[] backpackView;
	private static byte[] backpack;
	/** visible page of the consumables */
	private static byte[] consumableView;
	private static byte[] consumables;
	private static byte[] shopItems;
	/** visible page of the storage */
	private static byte[] storageView;
	private static byte[] storage;
	private static int equipCursor;
	private static int backpackCursor;
	private static int backpackOffset;
	private static int consumablePage;
	private static int left;
	private static int confirmChoice;
	private static int selectedIndex;
	private static int listOffset;
	private static int objectId;
	private static int itemOffset;
	public static int delay;

	private byte handState;
	private byte population;
	private byte[] skillSlots;
	/** 1 when the skill at that index is unlocked */
	private static byte[] weaponLeft;

	public static byte fadeLevel;


	/**
	 * Applies the choice confirmed in the current menu mode; most branches end by setting mode
	 * back to a list mode or by calling changeStage with a message code.
	 */
	private void updateState() {
		switch (mode) {
		case 4: {
			if (confirmChoice == 0) {
				// the first skill of each row only needs the cost, the others also need the one before
				if (left < 6) {
					if (left == 3) {
						if (weaponLeft[left] == 1) {
							changeStage(12);
						} else if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if (weaponLeft[left - 1] != 0) {
						if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else {
						changeStage(13);
					}
				} else if (left < 9) {
					if (left == 6) {
						if (weaponLeft[left] == 1) {
							changeStage(12);
						} else if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if (weaponLeft[left - 1] != 0) {
						if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else {
						changeStage(13);
					}
				} else if (left < 12) {
					if (left == 9) {
						if (weaponLeft[left] == 1) {
							changeStage(12);
						} else if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if (weaponLeft[left - 1] == 0) {
						changeStage(13);
					} else {
						if (player.jumpHeight >= levelConfig[left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				}

				else if (left == 12) {
					if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if ((weaponLeft[5] == 0)
							|| (weaponLeft[8] == 0)) {
						changeStage(13);
					} else {
						if (player.jumpHeight >= levelConfig[
								left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 13) {
					if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if ((weaponLeft[11] == 0)
							|| (weaponLeft[8] == 0)) {
						changeStage(13);
					} else {
						if (player.jumpHeight >= levelConfig[
								left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 14) {
					if (weaponLeft[left] == 1) {
						changeStage(12);
					} else if ((weaponLeft[11] == 0) || (weaponLeft[5] == 0)) {
						changeStage(13);
					} else {
						if (player.jumpHeight >= levelConfig[
								left][4]) {
							weaponLeft[left] = 1;
							player.jumpHeight -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 15) {
					if (weaponLeft[left] == 1) {
						changeStage(12);
					} else {
						if ((weaponLeft[11] == 0)
								|| (weaponLeft[8] == 0)
								|| (weaponLeft[11] == 0)) {
							changeStage(13);
						} else {
							if (player.jumpHeight >= levelConfig[left][4]) {
								weaponLeft[left] = 1;
								player.jumpHeight -= levelConfig[left][4];
								changeStage(14);
								mode = 7;
							} else {
								changeStage(11);
								mode = 5;
							}
						}
					}
				}

				return;
			}
			if (confirmChoice == 1) {
				if (weaponLeft[left] > 0) {
					// put the skill into the first free slot from index 3, else overwrite slot 3
					byte count = 0;
					for (int i = 3; i < skillSlots.length; i++) {
						if (skillSlots[i] == 0) {
							// Slots hold the skill index plus one, because 0 marks a free slot.
							// The pre-increment also leaves left one higher after this.
							skillSlots[i] = ((byte) ++left);
							loadMap(0);
							population = 0;
							handState = 3;
							count = 1;
							break;
						}
					}
					if (count == 0) {
						skillSlots[3] = ((byte) ++left);
						loadMap(0);
						population = 0;
						handState = 3;
					}
					changeStage(15);
					return;
				}
				changeStage(16);
				return;
			}
			mode = 39;
			return;
		}
		case 18:
			if (confirmChoice == 0) {
				boolean isReport = false;
				if (equipCursor < 4) {
					// take the equipped item off into the backpack
					int i = equipCursor;
					boolean moved = false;

					for (int j = 0; j < backpack.length; j++) {
						if (backpack[j] == 0) {
							backpack[j] = equipped[i];
							moved = true;
							break;
						}
					}

					if (moved) {
						// Bonuses are removed while the slot still holds the item id, because
						// useItem needs it.
						useItem(equipped[i] - 1, -1);
						equipped[i] = 0;
						loadRow(backpackOffset);
						isReport = true;
					} else {
						isReport = false;
					}
				} else if (backpackView[backpackCursor - backpackOffset] - 1 != 7) {
					// equip the selected backpack item, swapping out what is in its slot
					int i = backpackCursor - backpackOffset;
					byte index_2 = cpkType[backpackView[i] - 1][0];

					// Column 6 of cpkType is the level required to equip, and column 0 is the slot
					// type it goes to.
					if (player.loopCount >= cpkType[backpackView[i] - 1][6]) {
						if (equipped[index_2] == 0) {
							equipped[index_2] = backpackView[i];
							backpack[backpackCursor] = 0;

							useItem(equipped[index_2] - 1, 1);
						} else {
							byte j = equipped[index_2];
							// The old item's bonuses are taken off before the new item's are
							// added, so the totals never count both.
							useItem(equipped[index_2] - 1, -1);
							equipped[index_2] = backpackView[i];
							backpack[backpackCursor] = j;

							useItem(equipped[index_2] - 1, 1);
						}
						// Slot type 1 also changes how the player is drawn.
						if (index_2 == 1) {
							player.setStage(equipped[index_2]);
						}

						loadRow(backpackOffset);
						isReport = true;
					} else {
						isReport = false;
					}
				}
				if (!isReport) {
					if (backpackView[backpackCursor - backpackOffset] - 1 == 7) {
						changeStage(17);
					} else {
						changeStage(2);
					}
				} else {
					mode = 17;
				}
				System.out.println("ffff");

				return;
			}
			mode = 17;
			return;

		case 20: {
			if (confirmChoice == 0) {
				// Consumables are shown three per page. With consumablePage 2 and left 7, the view
				// index is 1.
				applyEffect(consumableView[left - consumablePage * 3] - 1);
				consumables[left] = 0;
				loadColumn(consumablePage);
			}
			mode = 19;
			return;
		}
		case 24: {
			// sell for half the price
			if (confirmChoice == 0) {
				if (shopMode == 22) {
					// Integer division: an item priced 15 sells for 7.
					player.money += buffType[consumables[selectedIndex] - 1][5] / 2;
					consumables[selectedIndex] = 0;
					loadColumn(listOffset << 1);
				} else if (shopMode == 23) {
					player.money += cpkType[backpack[selectedIndex] - 1][5] / 2;
					backpack[selectedIndex] = 0;
					loadRow(listOffset << 1);
				}
			}
			mode = previousMode;
			return;
		}
		case 25: {
			// buy: 1 means not enough money, 2 means no free place
			if (confirmChoice == 0) {
				int result = 0;
				// Only the first free cell is tried. If money is short there, nothing is bought,
				// and found still stops the "no room" message.
				boolean found = false;
				if (shopMode == 22) {
					for (int i = 0; i < consumables.length; i++) {
						if (consumables[i] == 0) {
							// The visible shop list starts at itemOffset * 2. With objectId 5 and
							// itemOffset 2, the item is shopItems[1].
							if (player.money >= buffType[shopItems[objectId - (itemOffset << 1)] - 1][5]) {
								consumables[i] = shopItems[objectId - (itemOffset << 1)];
								player.money -= buffType[shopItems[objectId - (itemOffset << 1)] - 1][5];
							} else {
								result = 1;
							}
							found = true;
							break;
						}
					}
					if (found) {
						loadColumn(listOffset << 1);
					} else {
						result = 2;
					}
				} else if (shopMode == 23) {
					for (int i = 0; i < backpack.length; i++) {
						if (backpack[i] == 0) {
							if (player.money >= cpkType[shopItems[objectId - (itemOffset << 1)] - 1][5]) {
								backpack[i] = shopItems[objectId - (itemOffset << 1)];
								player.money -= cpkType[shopItems[objectId - (itemOffset << 1)] - 1][5];
							} else {
								result = 1;
							}
							found = true;
							break;
						}
					}
					if (found) {
						loadRow(listOffset << 1);
					} else {
						result = 2;
					}
				}
				if (result == 1) {
					changeStage(1);
					return;
				}
				if (result == 2) {
					changeStage(3);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			return;
		}
		case 33: {
			// move the selected backpack item into the storage
			if (confirmChoice == 0) {
				int result = 0;
				boolean isReport = false;
				// The last two storage cells are never filled by this move.
				for (int i = 0; i < storage.length - 2; i++) {
					if (storage[i] == 0) {
						storage[i] = backpackView[objectId - (itemOffset << 1)];
						backpackView[objectId - (itemOffset << 1)] = 0;
						backpack[objectId] = 0;
						isReport = true;
						break;
					}
				}
				if (isReport) {
					loadSelection(listOffset << 1);
				} else {
					result = 7;
				}

				if (result == 7) {
					changeStage(7);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			return;
		}
		case 34: {
			// move the selected storage item back into the backpack
			if (confirmChoice == 0) {
				int result = 0;
				boolean isReport = false;
				for (int i = 0; i < backpack.length; i++) {
					if (backpack[i] == 0) {
						backpack[i] = storageView[selectedIndex];
						storage[selectedIndex] = 0;
						loadSelection(listOffset << 1);
						isReport = true;
						break;
					}
				}
				if (isReport) {
					loadRow(itemOffset << 1);
				} else {
					result = 7;
				}

				if (result == 7) {
					changeStage(7);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			break;
		}
		default:
			break;
		}
	}

	// adds (altitude 1) or removes (altitude -1) the stat bonuses of an item
	private static void useItem(int order, int altitude) {
		switch (cpkType[order][0]) {
		// Slot types 0, 2 and 3 use columns 1, 3 and 4; slot type 1 only uses column 2.
		case 0:
		case 2:
		case 3: {
			player.attackRange += altitude * cpkType[order][1];
			player.knockDistance += altitude * cpkType[order][3];
			player.jumpSpeed += altitude * cpkType[order][4];
			return;
		}
		case 1: {
			player.knockDelay += altitude * cpkType[order][2];
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The parameter is a 0-based index into buffType. Column 0 picks the effect.
	 */
	private void applyEffect(int altitude) {
		switch (buffType[altitude][0]) {
		case 0: {
			int damage = buffType[altitude][1];
			// fadeLevel 1 reports a normal gain and 3 reports that attackPower hit its cap of
			// attackRange.
			fadeLevel = 1;
			player.attackPower += damage;
			if (player.attackPower >= player.attackRange) {
				player.attackPower = player.attackRange;
				fadeLevel = 3;
			}
			return;
		}
		case 1: {
			int defense = buffType[altitude][4];
			// fadeLevel 4 reports a normal gain and 6 reports that armor hit its cap of moveSpeed.
			fadeLevel = 4;
			player.armor += defense;
			if (player.armor > player.moveSpeed) {
				player.armor = player.moveSpeed;
				fadeLevel = 6;
			}
			return;
		}
		case 3: {
			spriteImages = new Image[2];
			for (int j = 0; j < spriteImages.length; j++) {
				spriteImages[j] = loadImage("/loading" + j + ".png");
			}

			this.currentFrame = 0;
			delay = 3;

			setTaskName("/0");

			loadScript(dialog, "/1.s");
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Returns false and stores nothing when every consumable cell is taken.
	 */
	private static boolean addRowCard(byte id) {
		for (int i = 0; i < consumables.length; i++) {
			if (consumables[i] == 0) {
				consumables[i] = id;
				return true;
			}
		}
		return false;
	}

	/**
	 * When the backpack is full, the item is dropped without notice.
	 */
	private static void addReserveCard(byte id) {
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] == 0) {
				backpack[i] = id;
				return;
			}
		}
	}


}
