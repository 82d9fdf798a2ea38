name := "factory-reports"

version := "1.0-SNAPSHOT"

scalaVersion := "2.13.16"

lazy val root = (project in file("."))
	.enablePlugins(PlayJava)
	.disablePlugins(PlayLayoutPlugin)

libraryDependencies ++= Seq(guice, ws)

javacOptions += "-parameters"

// The reports-backend stand-in runs beside the tests.
Test / unmanagedSourceDirectories += baseDirectory.value / "stubs"
