// STAND-IN for the website's dictionary (the real site is a server that can't be had here).
var langue = {
  "Winter event begins": "L'événement d'hiver commence",
  "Snow has fallen on the whole world: the winter event runs until January.": "La neige est tombée sur le monde entier : l'événement d'hiver dure jusqu'en janvier.",
  "Server maintenance": "Maintenance du serveur",
  "New plugins in the launcher": "Nouveaux plugins dans le lanceur"
};
