/*
 * Mutable holder pairing a riddle category's name with two counters, a total count and a solved
 * count, each read and written through plain getters and setters.
 */
package norletro.game.com.Types;

public class RiddleType {

    private String name;
    private int nbRiddles;
    private int solvedRiddles;

    /**
     * Leaves the name null and both counts at zero until the setters are called.
     */
    public RiddleType(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNbRiddles() {
        return nbRiddles;
    }

    public void setNbRiddles(int nbRiddles) {
        this.nbRiddles = nbRiddles;
    }

    public int getSolvedRiddles() {
        return solvedRiddles;
    }

    public void setSolvedRiddles(int solvedRiddles) {
        this.solvedRiddles = solvedRiddles;
    }

}
