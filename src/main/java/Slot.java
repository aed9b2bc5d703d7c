/**
 * Plain record pairing a label string with integer racer and points values.
 */
class Slot {
    String label;
    int racer;
    int points;
}
