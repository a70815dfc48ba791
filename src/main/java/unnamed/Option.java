package unnamed;

/**
 * Holds a title with its tier, rank and cost.
 */
public final class Option {
	
	public int tier;
	public int rank; 
	public String title;
	public int cost;
	
	public Option(int lx, int ly, String title, int pay){
		this.tier = lx;
		this.rank = ly;
		this.title = title;
		this.cost = pay;
	}
}
