/**
 * Mutable x/y pair in doubles that defaults to the origin.
 */
public class Coord {
	public double xK;
	public double yK;
	
	public Coord(){
		xK = 0;
		yK = 0;
	}
	public Coord(double xK, double yK) {
		this.xK = xK;
		this.yK = yK;
	}

}
