/*
 * Base type holding the public IMService reference given at construction.
 */
package agent.mail.instantmessanger;

public abstract class ServiceComponent {
    public IMService service;

    public ServiceComponent(IMService service) {
        this.service = service;
    }
}
