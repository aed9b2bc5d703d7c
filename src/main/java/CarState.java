/**
 * Holds a lap time, gear and lap; the copy constructor duplicates all three.
 */
class CarState {
    short lapTime;
    byte gear;
    byte lap;

    CarState() {}

    CarState(CarState other) {
        lapTime = other.lapTime;
        gear = other.gear;
        lap = other.lap;
    }
}
