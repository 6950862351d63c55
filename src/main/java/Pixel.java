/**
 * Holds a position as a Coord plus an intensity value; ImgCoord uses it for the masked pixels.
 */
public class Pixel {
	public Coord coord;
	public double value;
	
	public Pixel(){
		coord = new Coord();
		value = 0;
	}
	public Pixel(Coord coord, double value) {
		this.coord = coord;
		this.value = value;
	}
	public Pixel(double xk, double yk, double value) {
		coord = new Coord(xk, yk);
		this.value = value;
	}

}
