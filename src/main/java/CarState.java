class CarState {
    short distance;
    byte gear;
    byte lap;

    CarState() {}

    /**
     * Copies every field; a new field must be added here too.
     */
    CarState(CarState other) {
        distance = other.distance;
        gear = other.gear;
        lap = other.lap;
    }
}
