/*
 * Holds one shared jagged table of int rows of differing lengths, some of them empty, readable
 * unqualified by any class that implements this interface.
 */
package unnamed;

public interface Constants {

	public final static int levelTable[][] = 
			{ 
			/*00*/{3,-1}, 
			/*01*/{-1}, 
			/*02*/{4,5}, 
			/*03*/{0,0,0,0,0,0,0,0,0,0,0,0}, 
			/*04*/{26}, 
			/*05*/{0}, 
			/*06*/{6,7,9,10,12,11,8,13,14,1}, 
			/*07*/{}, 
			/*08*/{}, 
			/*09*/{-1,-1,-1,-1,2,-1}, 
			/*10*/{15,-1}, 
			/*11*/{-1,-1}, 
			/*12*/{30}, 
			/*13*/{-1}, 
			/*14*/{-1}, 
			/*15*/{-1}, 
			/*16*/{-1}
			};

}
