package game.data;

import app.battle.effect.HeroStats;
import app.game.GameCore;
import game.script.VarNames;

public final class NamedValue implements ValueListener{
	public String key;
	int value;
	
	public NamedValue(String key, int val){
		this.key = key;
		this.value = val;
	}
	
	// Some keys are backed by live game state instead of the stored value.
	public final int resolve(){
		// A key matching VarNames.keys at index 1, 3, 7, 8 or 9 answers from live state; any other
		// key returns the stored value.
		for(int index = 0; index < VarNames.keys.length; ++index) {
			if(key.equals(VarNames.keys[index])){
			switch(index){
			case 1: return HeroStats.money;
			case 7: if(GameCore.menuOpen) return 1;else return 0;
			// Integer division makes this true for levels 21 to 23; the index 8 test is true for
			// levels 2, 5, 8 and so on.
			case 9: if(HeroStats.currentIndex/3 == 7) return 1; else return 0;
			case 8: if(HeroStats.currentIndex%3 == 2) return 1; else return 0;
			case 3: return 0;
			}
			}
			}
		return value;
	}
	
	@Override
	public final void setValue(int val){
		this.value = val;
		for(int index = 0; index < VarNames.keys.length; ++index) {
			if(key.equals(VarNames.keys[index])){
			// Only index 1 writes through to HeroStats.money; other keys change just the stored
			// value.
			switch(index){
			case 1: HeroStats.money = val; break;
			}
			}
			}
		
	}
	
	@Override
	public final String toString(){
		return key+" "+value;
	}
}
