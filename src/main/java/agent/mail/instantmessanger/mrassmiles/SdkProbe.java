package agent.mail.instantmessanger.mrassmiles;

/**
 * Instantiated while checking whether the newer platform API can be used.
 */
public class SdkProbe {
}
