package webclient

class ClientProxy(val api: ClientApi)

/** The client proxy of the compat WebView client. */
class CompatClientProxy(val api: ClientApi)
