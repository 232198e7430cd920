/*
 * Plays a bundled MIDI resource through one MMAPI Player, which the constructor creates, realizes
 * and prefetches at half volume. Each play call first stops and deallocates that player, then
 * starts it again if the static enabled flag allows. updateState reports in state[0] whether the
 * player is running.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class BackgroundMusic {
  boolean started;

  /**
   * This flag is static, so it affects every instance; when it is false, play still stops the
   * music.
   */
  static boolean enabled = true;

  Player player;

  byte state[];

  BackgroundMusic() {
    this.started = false;
    this.player = null;
    this.state = new byte[4];
    initPlayer();
    clearState();
  }

  private void initPlayer() {
    try {
      this.player = Manager.createPlayer(getClass().getResourceAsStream("/gameBack.mid"), "audio/midi");

      this.player.realize();
      this.player.prefetch();
      VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");

      if (vc != null) {
        // VolumeControl levels run from 0 to 100, so 50 is half volume; devices without the
        // control skip this step.
        vc.setLevel(50);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void clearState() {
    for (int i = 0; i < 4; i++)
      this.state[i] = 0;
  }

  public void updateState() {
    clearState();
    if (this.player.getState() == Player.REALIZED) {
      this.state[0] = 0;
    } else if (this.player.getState() == Player.STARTED) {
      this.state[0] = 1;
    }
  }

  public void play() {
    stop();
    if (enabled)
      try {
        // The player is never set back to null, so this branch runs only when the constructor
        // failed to create one.
        if (this.player == null) {
          this.player = Manager.createPlayer(getClass().getResourceAsStream("/gameBack.mid"), "audio/midi");
          this.player.realize();
          this.player.setMediaTime(0L);

          this.player.prefetch();
          VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");

          if (vc != null) {
            vc.setLevel(50);
          }
        }
        // stop has just deallocated the player, leaving it realized, and start prefetches it again
        // implicitly.
        this.player.start();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  private void releasePlayer() {
    try {
      this.player.deallocate();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void stop() {
    if (this.player != null) {
      try {
        this.player.stop();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    releasePlayer();
  }
}
