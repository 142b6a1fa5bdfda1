package app.battle.effect;

import java.util.Vector;

/**
 * Tracks learned skills, and for each slot how many learned skills share that slot's name.
 */
public final class SkillBook {
	public Vector skills = new Vector();
	public Vector queued = new Vector();
	public ItemSlot[] specialSlots;
	public Vector passive = new Vector();
	public ItemSlot[] utilitySlots;
	public Vector active = new Vector();
	public ItemSlot[] defenseSlots;
	public ItemSlot[] attackSlots;
	public ItemSlot[] buffSlots;

	public SkillBook() {
		this.attackSlots = new ItemSlot[7];

		for(int i = 0; i < this.attackSlots.length; ++i) {
			ItemData item = new ItemData(i);
			this.attackSlots[i] = new ItemSlot(item);
		}

		this.defenseSlots = new ItemSlot[6];

		for(int i = 0; i < this.defenseSlots.length; ++i) {
			ItemData item = new ItemData(i + 7);
			this.defenseSlots[i] = new ItemSlot(item);
		}

		this.specialSlots = new ItemSlot[6];

		for(int i = 0; i < this.specialSlots.length; ++i) {
			ItemData item = new ItemData(i + 13);
			this.specialSlots[i] = new ItemSlot(item);
		}

		// Utility ids 10 to 12 and buff ids 7 to 9 repeat defense ids, so one realm-1 skill can be
		// counted in two arrays.
		this.utilitySlots = new ItemSlot[3];

		for(int i = 0; i < this.utilitySlots.length; ++i) {
			ItemData item = new ItemData(i + 10);
			this.utilitySlots[i] = new ItemSlot(item);
		}

		this.buffSlots = new ItemSlot[3];

		for(int i = 0; i < this.buffSlots.length; ++i) {
			ItemData item = new ItemData(i + 7);
			this.buffSlots[i] = new ItemSlot(item);
		}

	}

	/**
	 * Rebuilds every count from skills, so counts cannot drift after an add or remove. passive,
	 * active and queued are emptied here and not refilled.
	 */
	private void refreshCounts() {
		this.passive.removeAllElements();
		this.active.removeAllElements();
		this.queued.removeAllElements();

		int i;
		for(i = 0; i < this.attackSlots.length; ++i) {
			this.attackSlots[i].count = 0;
		}

		for(i = 0; i < this.defenseSlots.length; ++i) {
			this.defenseSlots[i].count = 0;
		}

		for(i = 0; i < this.specialSlots.length; ++i) {
			this.specialSlots[i].count = 0;
		}

		for(i = 0; i < this.utilitySlots.length; ++i) {
			this.utilitySlots[i].count = 0;
		}

		for(i = 0; i < this.buffSlots.length; ++i) {
			this.buffSlots[i].count = 0;
		}

		for(i = 0; i < this.skills.size(); ++i) {
			ItemData skill = (ItemData)this.skills.elementAt(i);
			int j;
			// Each skill adds at most one to each array, matched by name. Realm levels other than
			// 0, 1 and 2 are counted nowhere.
			if(skill.realmLevel == 0) {
				for(j = 0; j < this.attackSlots.length; ++j) {
					ItemSlot slot = this.attackSlots[j];
					if(slot.item.name.equals(skill.name)) {
						++slot.count;
						break;
					}
				}
			} else if(skill.realmLevel == 1) {
				for(j = 0; j < this.defenseSlots.length; ++j) {
					ItemSlot slot = this.defenseSlots[j];
					if(slot.item.name.equals(skill.name)) {
						++slot.count;
						break;
					}
				}

				for(j = 0; j < this.utilitySlots.length; ++j) {
					ItemSlot slot = this.utilitySlots[j];
					if(slot.item.name.equals(skill.name)) {
						++slot.count;
						break;
					}
				}

				for(j = 0; j < this.buffSlots.length; ++j) {
					ItemSlot slot = this.buffSlots[j];
					if(slot.item.name.equals(skill.name)) {
						++slot.count;
						break;
					}
				}
			} else if(skill.realmLevel == 2) {
				for(j = 0; j < this.specialSlots.length; ++j) {
					ItemSlot slot = this.specialSlots[j];
					if(slot.item.name.equals(skill.name)) {
						++slot.count;
						break;
					}
				}
			}
		}

	}

	/**
	 * Group 0 checks attack slots 0 to 1, group 1 checks slots 2 to 3, and group 2 checks slots 5
	 * to 6, so slot 4 is never returned. Returns null if no owned skill is found or for any other
	 * group.
	 */
	public final ItemData getActiveSkill(int iValue) {
		int i;
		if(iValue == 0) {
			for(i = 0; i <= 1; ++i) {
				ItemSlot slot = this.attackSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		} else if(iValue == 1) {
			for(i = 2; i <= 3; ++i) {
				ItemSlot slot = this.attackSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		} else if(iValue == 2) {
			for(i = 5; i <= 6; ++i) {
				ItemSlot slot = this.attackSlots[i];
				if(slot.count > 0) {
					return slot.item;
				}
			}
		}

		return null;
	}

	public final void addSkill(ItemData skill) {
		this.skills.addElement(skill);
		this.refreshCounts();
	}

	public final void removeSkill(ItemData target) {
		int i;
		// Finds the first skill with the same itemIndex.
		for(i = 0; i < this.skills.size() && ((ItemData)this.skills.elementAt(i)).itemIndex != target.itemIndex; ++i) {
		}

		// If nothing matches, i equals size and removeElementAt throws, so target must be present.
		this.skills.removeElementAt(i);
		this.refreshCounts();
	}
}
