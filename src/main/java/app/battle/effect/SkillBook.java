package app.battle.effect;

import java.util.Vector;

/**
 * Tracks owned items, and for each slot how many owned items share that slot's name.
 */
public final class SkillBook {
	public Vector items = new Vector();
	public Vector queued = new Vector();
	public ItemSlot[] materialSlots;
	public Vector passive = new Vector();
	public ItemSlot[] stoneSlots;
	public Vector active = new Vector();
	public ItemSlot[] refineSlots;
	public ItemSlot[] medicineSlots;
	public ItemSlot[] talismanSlots;

	public SkillBook() {
		this.medicineSlots = new ItemSlot[7];

		for(int i = 0; i < this.medicineSlots.length; ++i) {
			ItemData item = new ItemData(i);
			this.medicineSlots[i] = new ItemSlot(item);
		}

		this.refineSlots = new ItemSlot[6];

		for(int i = 0; i < this.refineSlots.length; ++i) {
			ItemData item = new ItemData(i + 7);
			this.refineSlots[i] = new ItemSlot(item);
		}

		this.materialSlots = new ItemSlot[6];

		for(int i = 0; i < this.materialSlots.length; ++i) {
			ItemData item = new ItemData(i + 13);
			this.materialSlots[i] = new ItemSlot(item);
		}

		// Stone ids 10 to 12 and talisman ids 7 to 9 repeat refine ids, so one realm-1 item can be
		// counted in two arrays.
		this.stoneSlots = new ItemSlot[3];

		for(int i = 0; i < this.stoneSlots.length; ++i) {
			ItemData item = new ItemData(i + 10);
			this.stoneSlots[i] = new ItemSlot(item);
		}

		this.talismanSlots = new ItemSlot[3];

		for(int i = 0; i < this.talismanSlots.length; ++i) {
			ItemData item = new ItemData(i + 7);
			this.talismanSlots[i] = new ItemSlot(item);
		}

	}

	/**
	 * Rebuilds every count from items, so counts cannot drift after an add or remove. passive,
	 * active and queued are emptied here and not refilled.
	 */
	private void refreshCounts() {
		this.passive.removeAllElements();
		this.active.removeAllElements();
		this.queued.removeAllElements();

		int i;
		for(i = 0; i < this.medicineSlots.length; ++i) {
			this.medicineSlots[i].count = 0;
		}

		for(i = 0; i < this.refineSlots.length; ++i) {
			this.refineSlots[i].count = 0;
		}

		for(i = 0; i < this.materialSlots.length; ++i) {
			this.materialSlots[i].count = 0;
		}

		for(i = 0; i < this.stoneSlots.length; ++i) {
			this.stoneSlots[i].count = 0;
		}

		for(i = 0; i < this.talismanSlots.length; ++i) {
			this.talismanSlots[i].count = 0;
		}

		for(i = 0; i < this.items.size(); ++i) {
			ItemData item = (ItemData)this.items.elementAt(i);
			int j;
			// Each item adds at most one to each array, matched by name. Categories other than
			// 0, 1 and 2 are counted nowhere.
			if(item.category == 0) {
				for(j = 0; j < this.medicineSlots.length; ++j) {
					ItemSlot slot = this.medicineSlots[j];
					if(slot.item.name.equals(item.name)) {
						++slot.count;
						break;
					}
				}
			} else if(item.category == 1) {
				for(j = 0; j < this.refineSlots.length; ++j) {
					ItemSlot slot = this.refineSlots[j];
					if(slot.item.name.equals(item.name)) {
						++slot.count;
						break;
					}
				}

				for(j = 0; j < this.stoneSlots.length; ++j) {
					ItemSlot slot = this.stoneSlots[j];
					if(slot.item.name.equals(item.name)) {
						++slot.count;
						break;
					}
				}

				for(j = 0; j < this.talismanSlots.length; ++j) {
					ItemSlot slot = this.talismanSlots[j];
					if(slot.item.name.equals(item.name)) {
						++slot.count;
						break;
					}
				}
			} else if(item.category == 2) {
				for(j = 0; j < this.materialSlots.length; ++j) {
					ItemSlot slot = this.materialSlots[j];
					if(slot.item.name.equals(item.name)) {
						++slot.count;
						break;
					}
				}
			}
		}

	}

	/**
	 * Group 0 checks medicine slots 0 to 1, group 1 checks slots 2 to 3, and group 2 checks slots 5
	 * to 6, so slot 4 is never returned. Returns null if no owned item is found or for any other
	 * group.
	 */
	public final ItemData findMedicine(int group) {
		int i;
		if(group == 0) {
			for(i = 0; i <= 1; ++i) {
				ItemSlot slot = this.medicineSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		} else if(group == 1) {
			for(i = 2; i <= 3; ++i) {
				ItemSlot slot = this.medicineSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		} else if(group == 2) {
			for(i = 5; i <= 6; ++i) {
				ItemSlot slot = this.medicineSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		}

		return null;
	}

	public final void addItem(ItemData item) {
		this.items.addElement(item);
		this.refreshCounts();
	}

	public final void removeItem(ItemData target) {
		int i;
		// Finds the first item with the same itemIndex.
		for(i = 0; i < this.items.size() && ((ItemData)this.items.elementAt(i)).itemIndex != target.itemIndex; ++i) {
		}

		// If nothing matches, i equals size and removeElementAt throws, so target must be present.
		this.items.removeElementAt(i);
		this.refreshCounts();
	}
}
