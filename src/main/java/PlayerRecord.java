/**
 * Plain record of a name, empty by default, an int score and a byte maxCircuit.
 */
class PlayerRecord {
    String name = "";
    int score;
    byte maxCircuit;
}
