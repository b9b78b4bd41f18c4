/** The type of VampireGameCanvas.assets, a field nothing sets or reads. */
public class Assets {
}
